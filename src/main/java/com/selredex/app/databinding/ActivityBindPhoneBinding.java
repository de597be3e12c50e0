/*
 * View binding for activity_bind_phone: a back text, phone and SMS fields, a Button sms and a bind
 * button. bind casts the root to LinearLayout, and the constructor resolves the five children by
 * id once. Its fields match the SMS login binding except that the last button is bindPhone instead
 * of smsLogin.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class ActivityBindPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final EditText edtPhone;

  @NonNull
  public final EditText edtSms;

  @NonNull
  public final Button sms;

  @NonNull
  public final Button bindPhone;

  private ActivityBindPhoneBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.back = rootView.findViewById(R.id.back);
    this.edtPhone = rootView.findViewById(R.id.edt_phone);
    this.edtSms = rootView.findViewById(R.id.edt_sms);
    // sms is a Button and edtSms an EditText, found under the ids sms and edt_sms.
    this.sms = rootView.findViewById(R.id.sms);
    this.bindPhone = rootView.findViewById(R.id.bind_phone);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false with a later addView keeps root as the inflated layout; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bind_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindPhoneBinding bind(@NonNull View rootView) {
    return new ActivityBindPhoneBinding((LinearLayout) rootView);
  }
}
