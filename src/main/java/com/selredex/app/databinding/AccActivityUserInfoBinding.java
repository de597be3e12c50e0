/*
 * View binding for acc_activity_user_info: a back text, name and phone texts, and bind-phone and
 * logout buttons. The constructor finds all five children by id once. bind casts the root to
 * LinearLayout and is the one path both inflate overloads use.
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

public final class AccActivityUserInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView phone;

  @NonNull
  public final Button bindPhone;

  @NonNull
  public final Button logout;

  private AccActivityUserInfoBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.back = rootView.findViewById(R.id.back);
    this.name = rootView.findViewById(R.id.name);
    this.phone = rootView.findViewById(R.id.phone);
    this.bindPhone = rootView.findViewById(R.id.bind_phone);
    this.logout = rootView.findViewById(R.id.logout);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false with a later addView means the binding always wraps the inflated root;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.acc_activity_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccActivityUserInfoBinding bind(@NonNull View rootView) {
    return new AccActivityUserInfoBinding((LinearLayout) rootView);
  }
}
