/*
 * Binds fragment_ps_home, whose root is a SmartRefreshLayout wrapping the content. The constructor
 * looks up seventeen children by id: image views, LinearLayout containers and one RecyclerView. It
 * also stores the root a second time as mRefreshLayout. inflate builds the tree and optionally
 * adds it to a parent by hand, then calls bind, which casts the root and calls the constructor.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selredex.app.R;

public final class FragmentPsHomeBinding implements ViewBinding {
    @NonNull
    private final SmartRefreshLayout rootView;

    @NonNull
    public final ImageView homePptRm01;

    @NonNull
    public final ImageView homePptRm02;

    @NonNull
    public final LinearLayout llHot01;

    @NonNull
    public final LinearLayout llHot02;

    @NonNull
    public final LinearLayout llShipin01;

    @NonNull
    public final LinearLayout llShipin02;

    @NonNull
    public final LinearLayout llShipin03;

    @NonNull
    public final LinearLayout llShipin04;

    @NonNull
    public final LinearLayout llShipin05;

    @NonNull
    public final LinearLayout llShipin06;

    /**
     * The field name keeps the layout id mRecyclerView3 as it stands.
     */
    @NonNull
    public final RecyclerView mRecyclerView3;

    @NonNull
    public final ImageView rivHot01;

    @NonNull
    public final ImageView rivHot02;

    @NonNull
    public final ImageView rivShipin01;

    @NonNull
    public final ImageView rivShipin02;

    @NonNull
    public final ImageView rivShipin03;

    @NonNull
    public final ImageView rivShipin04;

    /**
     * This field holds the same object as rootView, so refresh calls made through it and through
     * getRoot act on one layout.
     */
    @NonNull
    public final SmartRefreshLayout mRefreshLayout;

    private FragmentPsHomeBinding(@NonNull SmartRefreshLayout rootView) {
        this.rootView = rootView;
        homePptRm01 = rootView.findViewById(R.id.home_ppt_rm_01);
        homePptRm02 = rootView.findViewById(R.id.home_ppt_rm_02);
        llHot01 = rootView.findViewById(R.id.ll_hot_01);
        llHot02 = rootView.findViewById(R.id.ll_hot_02);
        llShipin01 = rootView.findViewById(R.id.ll_shipin_01);
        llShipin02 = rootView.findViewById(R.id.ll_shipin_02);
        llShipin03 = rootView.findViewById(R.id.ll_shipin_03);
        llShipin04 = rootView.findViewById(R.id.ll_shipin_04);
        llShipin05 = rootView.findViewById(R.id.ll_shipin_05);
        llShipin06 = rootView.findViewById(R.id.ll_shipin_06);
        mRecyclerView3 = rootView.findViewById(R.id.mRecyclerView3);
        rivHot01 = rootView.findViewById(R.id.riv_hot_01);
        rivHot02 = rootView.findViewById(R.id.riv_hot_02);
        rivShipin01 = rootView.findViewById(R.id.riv_shipin_01);
        rivShipin02 = rootView.findViewById(R.id.riv_shipin_02);
        rivShipin03 = rootView.findViewById(R.id.riv_shipin_03);
        rivShipin04 = rootView.findViewById(R.id.riv_shipin_04);
        // This is taken from the root rather than looked up by id, because the refresh layout is
        // the root itself.
        mRefreshLayout = rootView;
    }

    @Override
    @NonNull
    public SmartRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPsHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPsHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params. The manual addView below needs a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_ps_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPsHomeBinding bind(@NonNull View rootView) {
        // The layout's top element must be a SmartRefreshLayout, or this cast throws
        // ClassCastException.
        return new FragmentPsHomeBinding((SmartRefreshLayout) rootView);
    }
}
