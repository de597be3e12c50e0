package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class ActivityElvoLiaBinding implements ViewBinding {
    private final View rootView;
    public final TextView back;
    public final TextView tvHistory;
    public final NestedScrollView nsl;
    public final TextView tvResult;
    public final RelativeLayout rlCopy;
    public final RelativeLayout rlEdit;
    public final RelativeLayout rlRegenerate;
    public final RelativeLayout rlShare;
    public final RelativeLayout rlPptSearch;

    private ActivityElvoLiaBinding(View root) {
        rootView = root;
        back = root.findViewById(R.id.back);
        tvHistory = root.findViewById(R.id.tv_history);
        nsl = root.findViewById(R.id.nsl);
        tvResult = root.findViewById(R.id.tv_result);
        rlCopy = root.findViewById(R.id.rl_copy);
        rlEdit = root.findViewById(R.id.rl_edit);
        rlRegenerate = root.findViewById(R.id.rl_regenerate);
        rlShare = root.findViewById(R.id.rl_share);
        rlPptSearch = root.findViewById(R.id.rl_ppt_search);
    }

    @NonNull
    @Override
    public View getRoot() { return rootView; }

    public static ActivityElvoLiaBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ActivityElvoLiaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.activity_elvo_lia_result, parent, attach));
    }

    public static ActivityElvoLiaBinding bind(View root) { return new ActivityElvoLiaBinding(root); }
}
