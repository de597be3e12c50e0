/*
 * Binds buy_activity_vip: a LinearLayout root with a back image, a title, a RecyclerView and an
 * included payment header. The constructor looks up the plain views and binds the header through
 * BuyPayTopBinding.bind, so both bindings act on the same views.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

/** View binding for res/layout/buy_activity_vip.xml. */
public final class BuyActivityVipBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final ImageView back;
  public final TextView tvTitle;
  public final RecyclerView rvTypes;
  public final BuyPayTopBinding payTop;

  private BuyActivityVipBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.back = rootView.findViewById(R.id.back);
    this.tvTitle = rootView.findViewById(R.id.tv_title);
    this.rvTypes = rootView.findViewById(R.id.rv_types);
    // A view with id pay_top must exist and be a LinearLayout; the nested constructor searches
    // inside it right away.
    this.payTop = BuyPayTopBinding.bind(rootView.findViewById(R.id.pay_top));
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static BuyActivityVipBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BuyActivityVipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.buy_activity_vip, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static BuyActivityVipBinding bind(View rootView) {
    return new BuyActivityVipBinding((LinearLayout) rootView);
  }
}
