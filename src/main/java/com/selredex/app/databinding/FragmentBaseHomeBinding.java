/*
 * Binds fragment_base_home: a LinearLayout root with a back image, a RecyclerView, a title and a
 * ViewPager. bind performs the four id lookups and passes the results with the cast root into the
 * constructor, which only stores them. inflate builds the tree, optionally adds it to a parent,
 * then takes the same path through bind.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class FragmentBaseHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final RecyclerView rvDataTab;

  @NonNull
  public final TextView title;

  @NonNull
  public final ViewPager vpPager;

  private FragmentBaseHomeBinding(@NonNull LinearLayout rootView, @NonNull ImageView back,
      @NonNull RecyclerView rvDataTab, @NonNull TextView title, @NonNull ViewPager vpPager) {
    this.rootView = rootView;
    this.back = back;
    this.rvDataTab = rvDataTab;
    this.title = title;
    this.vpPager = vpPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching is manual below, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_base_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseHomeBinding bind(@NonNull View rootView) {
    // The arguments follow the constructor's order: back, rv_data_tab, title, vp_pager. Each found
    // view must match its parameter type, or the call throws ClassCastException.
    return new FragmentBaseHomeBinding((LinearLayout) rootView, rootView.findViewById(R.id.back),
        rootView.findViewById(R.id.rv_data_tab), rootView.findViewById(R.id.title),
        rootView.findViewById(R.id.vp_pager));
  }
}
