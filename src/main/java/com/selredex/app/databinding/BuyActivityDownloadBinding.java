/*
 * Binds buy_activity_download: a LinearLayout root with a back image, a cover image, name and
 * state texts, and open and share buttons. inflate builds the tree, optionally attaches it by
 * hand, then passes the root to bind. bind casts it, and the constructor performs the six id
 * lookups once.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

/** View binding for res/layout/buy_activity_download.xml. */
public final class BuyActivityDownloadBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final ImageView back;
  public final ImageView ivCover;
  public final TextView tvName;
  public final TextView tvState;
  public final Button btnOpen;
  public final Button btnShare;

  private BuyActivityDownloadBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.back = rootView.findViewById(R.id.back);
    this.ivCover = rootView.findViewById(R.id.iv_cover);
    this.tvName = rootView.findViewById(R.id.tv_name);
    this.tvState = rootView.findViewById(R.id.tv_state);
    // Each Button field needs a Button in the layout under its id; a mismatched type throws
    // ClassCastException at this assignment.
    this.btnOpen = rootView.findViewById(R.id.btn_open);
    this.btnShare = rootView.findViewById(R.id.btn_share);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static BuyActivityDownloadBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BuyActivityDownloadBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The addView below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.buy_activity_download, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static BuyActivityDownloadBinding bind(View rootView) {
    // The cast throws ClassCastException if the root is not a LinearLayout.
    return new BuyActivityDownloadBinding((LinearLayout) rootView);
  }
}
