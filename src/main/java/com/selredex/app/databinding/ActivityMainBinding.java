/*
 * View binding for activity_main: a FrameLayout main_container plus home, AI and mine tab texts.
 * bind looks the four children up and hands them to the constructor, which only stores them. The
 * root must be a LinearLayout. This binding carries no nullability annotations.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.selredex.app.R;

public final class ActivityMainBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final FrameLayout mainContainer;
    public final TextView tabHome;
    public final TextView tabAi;
    public final TextView tabMine;

    private ActivityMainBinding(LinearLayout rootView, FrameLayout mainContainer, TextView tabHome, TextView tabAi,
            TextView tabMine) {
        this.rootView = rootView;
        this.mainContainer = mainContainer;
        this.tabHome = tabHome;
        this.tabAi = tabAi;
        this.tabMine = tabMine;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Adding after inflating with attach false keeps root as the layout itself; a null parent
        // with attachToParent true throws NullPointerException.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityMainBinding bind(View root) {
        // Each lookup is cast to its parameter type at this call, so a view of another type under
        // one of these ids throws ClassCastException here.
        return new ActivityMainBinding((LinearLayout) root, root.findViewById(R.id.main_container),
                root.findViewById(R.id.tab_home), root.findViewById(R.id.tab_ai), root.findViewById(R.id.tab_mine));
    }
}
