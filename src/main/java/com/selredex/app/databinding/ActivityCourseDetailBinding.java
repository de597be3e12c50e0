/*
 * View binding for activity_course_detail that exposes only the price text besides its
 * LinearLayout root. bind casts the root, and the constructor finds tv_price once, so any other
 * view of that layout still needs findViewById.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selredex.app.R;

public final class ActivityCourseDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvPrice;

    private ActivityCourseDetailBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        tvPrice = rootView.findViewById(R.id.tv_price);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCourseDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCourseDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and added by hand only when asked, so the binding
        // wraps the layout and never the parent.
        View root = inflater.inflate(R.layout.activity_course_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCourseDetailBinding bind(@NonNull View rootView) {
        return new ActivityCourseDetailBinding((LinearLayout) rootView);
    }
}
