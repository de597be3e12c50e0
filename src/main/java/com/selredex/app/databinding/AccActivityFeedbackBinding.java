/*
 * View binding for the acc_activity_feedback layout, holding its back text, content field and
 * submit button. Both inflate overloads end in bind, which casts the root to LinearLayout. The
 * constructor then looks each child up by id once. The one-argument inflate gives a detached view
 * for setContentView; the three-argument one can also attach it to a parent.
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

public final class AccActivityFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final EditText content;

  @NonNull
  public final Button submit;

  private AccActivityFeedbackBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.back = rootView.findViewById(R.id.back);
    this.content = rootView.findViewById(R.id.content);
    this.submit = rootView.findViewById(R.id.submit);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and calling addView afterwards keeps root as the inflated layout
    // rather than the parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.acc_activity_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccActivityFeedbackBinding bind(@NonNull View rootView) {
    return new AccActivityFeedbackBinding((LinearLayout) rootView);
  }
}
