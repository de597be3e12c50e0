/*
 * Binds the activity_qy_wexin layout: a LinearLayout root holding a back control, a title, a
 * background image, a container and two save controls. inflate builds the tree from the layout
 * resource and optionally adds it to a parent, then hands the root to bind. bind casts the root,
 * and the constructor resolves every child by id once.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class ActivityQyWexinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, so the view with id iv_back must be a TextView, or the assignment in the
   * constructor throws ClassCastException.
   */
  @NonNull
  public final TextView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final LinearLayout llPptDesigner;

  @NonNull
  public final TextView saveWx;

  @NonNull
  public final Button save;

  private ActivityQyWexinBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.ivBack = rootView.findViewById(R.id.iv_back);
    this.tvTitle = rootView.findViewById(R.id.tv_title);
    this.ivBg = rootView.findViewById(R.id.iv_bg);
    this.llPptDesigner = rootView.findViewById(R.id.ll_ppt_designer);
    this.saveWx = rootView.findViewById(R.id.save_wx);
    this.save = rootView.findViewById(R.id.save);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQyWexinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQyWexinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. Attaching is done below, so attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_qy_wexin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQyWexinBinding bind(@NonNull View rootView) {
    // No type check is made; a root that is not a LinearLayout throws ClassCastException.
    return new ActivityQyWexinBinding((LinearLayout) rootView);
  }
}
