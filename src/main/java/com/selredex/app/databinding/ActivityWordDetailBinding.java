/*
 * Binds activity_word_detail: a RelativeLayout root with a background image, a back image and a
 * nested RelativeLayout. bind looks up all three children by id and passes them, with the cast
 * root, to the constructor, which only stores them. inflate builds the tree first, then takes the
 * same path.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class ActivityWordDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bgImg;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout rlAdd;

  private ActivityWordDetailBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bgImg,
      @NonNull ImageView ivBack, @NonNull RelativeLayout rlAdd) {
    this.rootView = rootView;
    this.bgImg = bgImg;
    this.ivBack = ivBack;
    this.rlAdd = rlAdd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWordDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWordDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. With attachToParent true and a null parent, addView
    // below throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_word_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWordDetailBinding bind(@NonNull View rootView) {
    // The argument order must match the constructor: bg_img, then iv_back, then rl_add. Swapping
    // the two ImageView lookups would still compile but bind the wrong views.
    return new ActivityWordDetailBinding((RelativeLayout) rootView,
        rootView.findViewById(R.id.bg_img), rootView.findViewById(R.id.iv_back),
        rootView.findViewById(R.id.rl_add));
  }
}
