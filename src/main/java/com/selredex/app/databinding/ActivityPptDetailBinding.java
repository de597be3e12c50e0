/*
 * Wraps the activity_ppt_detail layout so callers reach its LinearLayout root and one price
 * TextView without repeating lookups. Both inflate overloads end in bind, and bind ends in the
 * private constructor, which looks up the child by id once.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

/** View binding for res/layout/activity_ppt_detail.xml. */
public final class ActivityPptDetailBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView tvPrice;

  private ActivityPptDetailBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.tvPrice = rootView.findViewById(R.id.tv_price);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityPptDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPptDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Adding happens by hand on the next line, so
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_ppt_detail, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ActivityPptDetailBinding bind(View rootView) {
    // The cast throws ClassCastException if the root is not a LinearLayout.
    return new ActivityPptDetailBinding((LinearLayout) rootView);
  }
}
