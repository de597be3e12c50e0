/*
 * View binding for acc_activity_login with a back text and an SMS login button. The constructor
 * resolves both by id once, so callers read the fields instead of calling findViewById again.
 * inflate always ends in bind, which needs a LinearLayout root.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class AccActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final Button smsLogin;

  private AccActivityLoginBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.back = rootView.findViewById(R.id.back);
    this.smsLogin = rootView.findViewById(R.id.sms_login);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here and is added to only when attachToParent is true, in
    // which case it must be non-null.
    View root = inflater.inflate(R.layout.acc_activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccActivityLoginBinding bind(@NonNull View rootView) {
    return new AccActivityLoginBinding((LinearLayout) rootView);
  }
}
