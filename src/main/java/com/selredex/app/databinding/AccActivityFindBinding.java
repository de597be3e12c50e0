/*
 * View binding for acc_activity_find that exposes only its FrameLayout root, with no child views.
 * inflate goes through bind, which casts the root to FrameLayout, so a layout with another root
 * type throws ClassCastException.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class AccActivityFindBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private AccActivityFindBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccActivityFindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccActivityFindBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false here, with addView below when asked, keeps root as the layout itself; a null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.acc_activity_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccActivityFindBinding bind(@NonNull View rootView) {
    return new AccActivityFindBinding((FrameLayout) rootView);
  }
}
