/*
 * Binds buy_pay_top: a LinearLayout root with two text views and two RelativeLayouts. It is used
 * standalone through inflate and as an included header, bound by ActivitySinglePaymentBinding and
 * BuyActivityVipBinding, which pass the included view to bind.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

/** View binding for res/layout/buy_pay_top.xml. */
public final class BuyPayTopBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView tvMemberEquity01;
  public final TextView tvPriceNumber1;
  public final RelativeLayout rlWxPay;
  public final RelativeLayout rlAlipayPay;

  private BuyPayTopBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.tvMemberEquity01 = rootView.findViewById(R.id.tv_member_equity01);
    this.tvPriceNumber1 = rootView.findViewById(R.id.tv_price_number1);
    this.rlWxPay = rootView.findViewById(R.id.rl_wx_pay);
    this.rlAlipayPay = rootView.findViewById(R.id.rl_alipay_pay);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static BuyPayTopBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BuyPayTopBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The addView below requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.buy_pay_top, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static BuyPayTopBinding bind(View rootView) {
    // The root must be a LinearLayout. If null is passed, for example when an include id is
    // absent, the cast succeeds but the constructor's first lookup throws NullPointerException.
    return new BuyPayTopBinding((LinearLayout) rootView);
  }
}
