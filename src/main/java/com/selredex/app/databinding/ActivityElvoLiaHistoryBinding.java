/*
 * View binding for activity_elvo_lia_history: an ImageView back, the RecyclerView mRecyclerView
 * and a clean text. Other bindings here look children up in their constructor, but here bind makes
 * the findViewById calls and passes the results in. The constructor only stores them, and the root
 * must be a LinearLayout.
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

import com.selredex.app.R;

public final class ActivityElvoLiaHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final RecyclerView mRecyclerView;

  @NonNull
  public final TextView tvClean;

  private ActivityElvoLiaHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView back,
      @NonNull RecyclerView mRecyclerView, @NonNull TextView tvClean) {
    this.rootView = rootView;
    this.back = back;
    this.mRecyclerView = mRecyclerView;
    this.tvClean = tvClean;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityElvoLiaHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityElvoLiaHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false with addView below keeps root as the layout itself; a null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_elvo_lia_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityElvoLiaHistoryBinding bind(@NonNull View rootView) {
    // Each lookup is cast to its parameter type at this call, so a view of another type under one
    // of these ids throws ClassCastException here.
    return new ActivityElvoLiaHistoryBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.back), rootView.findViewById(R.id.mRecyclerView),
        rootView.findViewById(R.id.tv_clean));
  }
}
