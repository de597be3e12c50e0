/*
 * Binds activity_single_payment: a LinearLayout root with a back image, a text view and an
 * included payment header. The constructor resolves the plain views by id and gives the included
 * view to BuyPayTopBinding.bind, so the outer binding and the nested one share one view tree.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

/** View binding for res/layout/activity_single_payment.xml. */
public final class ActivitySinglePaymentBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final ImageView back;
  public final TextView tvKf;
  public final BuyPayTopBinding vipTopHy;

  private ActivitySinglePaymentBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.back = rootView.findViewById(R.id.back);
    this.tvKf = rootView.findViewById(R.id.tv_kf);
    // A view with id vipTopHy must exist and be a LinearLayout. BuyPayTopBinding.bind casts it,
    // and its constructor at once searches inside it, so a missing view throws
    // NullPointerException.
    this.vipTopHy = BuyPayTopBinding.bind(rootView.findViewById(R.id.vipTopHy));
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivitySinglePaymentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySinglePaymentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only gives layout params; the manual addView means attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_single_payment, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ActivitySinglePaymentBinding bind(View rootView) {
    return new ActivitySinglePaymentBinding((LinearLayout) rootView);
  }
}
