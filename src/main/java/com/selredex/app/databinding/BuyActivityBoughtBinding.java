/*
 * Binds buy_activity_bought: a LinearLayout root with a back image and a RecyclerView for the
 * list. inflate creates the tree and optionally adds it to a parent, then calls bind. bind casts
 * the root, and the constructor resolves each child by id once.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

/** View binding for res/layout/buy_activity_bought.xml. */
public final class BuyActivityBoughtBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final ImageView back;
  public final RecyclerView rvBought;

  private BuyActivityBoughtBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.back = rootView.findViewById(R.id.back);
    this.rvBought = rootView.findViewById(R.id.rv_bought);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static BuyActivityBoughtBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BuyActivityBoughtBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only gives layout params; addView is manual, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.buy_activity_bought, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static BuyActivityBoughtBinding bind(View rootView) {
    // The cast throws ClassCastException when the root is not a LinearLayout.
    return new BuyActivityBoughtBinding((LinearLayout) rootView);
  }
}
