/*
 * Binds fragment_mine: a LinearLayout root with a login block, an image, name and date texts, more
 * texts and layouts, four plain Views, a Lottie animation view and a RecyclerView. The constructor
 * resolves all thirteen children by id once. inflate creates the tree and optionally attaches it
 * by hand, and bind casts an existing root and calls the constructor.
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
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.selredex.app.R;

public final class FragmentMineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout loginInfo;

  @NonNull
  public final ImageView touxiangImage;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView tvDate;

  /**
   * The view with id rl_data_sta must be a TextView, matching this field's type.
   */
  @NonNull
  public final TextView rlDataSta;

  @NonNull
  public final LinearLayout rlDress;

  @NonNull
  public final TextView title3;

  /**
   * aaa, bbb, ccc and ddd are typed only as View, so any widget type fits, and callers get only
   * the View API without a cast.
   */
  @NonNull
  public final View aaa;

  @NonNull
  public final View bbb;

  @NonNull
  public final View ccc;

  @NonNull
  public final View ddd;

  /**
   * The view with id line must be a LottieAnimationView from the Lottie library.
   */
  @NonNull
  public final LottieAnimationView line;

  @NonNull
  public final RecyclerView rvMine;

  private FragmentMineBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.loginInfo = rootView.findViewById(R.id.login_info);
    this.touxiangImage = rootView.findViewById(R.id.touxiang_image);
    this.name = rootView.findViewById(R.id.name);
    this.tvDate = rootView.findViewById(R.id.tv_date);
    this.rlDataSta = rootView.findViewById(R.id.rl_data_sta);
    this.rlDress = rootView.findViewById(R.id.rl_dress);
    this.title3 = rootView.findViewById(R.id.title3);
    this.aaa = rootView.findViewById(R.id.aaa);
    this.bbb = rootView.findViewById(R.id.bbb);
    this.ccc = rootView.findViewById(R.id.ccc);
    this.ddd = rootView.findViewById(R.id.ddd);
    this.line = rootView.findViewById(R.id.line);
    this.rvMine = rootView.findViewById(R.id.rv_mine);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. With attachToParent true, a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException when the root is not a LinearLayout.
    return new FragmentMineBinding((LinearLayout) rootView);
  }
}
