/*
 * View binding for acc_activity_set_voice, holding its back text and the voice Switch. bind casts
 * the root to LinearLayout and the constructor looks both children up by id, so the binding is
 * complete once bind returns.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class AccActivitySetVoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final Switch voice;

  private AccActivitySetVoiceBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.back = rootView.findViewById(R.id.back);
    this.voice = rootView.findViewById(R.id.voice);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccActivitySetVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, which gives a detached view suited to setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccActivitySetVoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false followed by a conditional addView means the returned binding always wraps the
    // inflated layout, not the parent.
    View root = inflater.inflate(R.layout.acc_activity_set_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccActivitySetVoiceBinding bind(@NonNull View rootView) {
    return new AccActivitySetVoiceBinding((LinearLayout) rootView);
  }
}
