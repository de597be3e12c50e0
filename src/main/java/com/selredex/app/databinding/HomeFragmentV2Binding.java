/*
 * Binds home_fragment_v2: a LinearLayout root with a LinearLayout container and a RecyclerView.
 * bind looks both children up by id and passes them with the cast root to the constructor, which
 * only stores them. inflate creates the tree from the layout resource, optionally attaches it by
 * hand, then goes through bind.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class HomeFragmentV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSousuo;

  @NonNull
  public final RecyclerView rvCategories;

  private HomeFragmentV2Binding(@NonNull LinearLayout rootView, @NonNull LinearLayout llSousuo,
      @NonNull RecyclerView rvCategories) {
    this.rootView = rootView;
    this.llSousuo = llSousuo;
    this.rvCategories = rvCategories;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFragmentV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.home_fragment_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentV2Binding bind(@NonNull View rootView) {
    // The arguments follow the constructor order: ll_sousuo, then rv_categories. A view of the
    // wrong type throws ClassCastException here.
    return new HomeFragmentV2Binding((LinearLayout) rootView,
        rootView.findViewById(R.id.ll_sousuo), rootView.findViewById(R.id.rv_categories));
  }
}
