/*
 * Binds ais_activity_edit through an untyped root View holding a back text, an edit field and a
 * save text. The constructor resolves all three once. bind makes no cast, so any root view type is
 * accepted.
 */
package com.selredex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.selredex.app.R;

public final class AisActivityEditBinding implements ViewBinding {
    private final View rootView;
    public final TextView back;
    public final EditText etContent;
    public final TextView tvSave;

    private AisActivityEditBinding(View root) {
        rootView = root;
        back = root.findViewById(R.id.back);
        etContent = root.findViewById(R.id.et_content);
        tvSave = root.findViewById(R.id.tv_save);
    }

    @NonNull
    @Override
    public View getRoot() { return rootView; }

    public static AisActivityEditBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static AisActivityEditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attach goes straight to LayoutInflater. When it is true and parent is non-null, the
        // inflater returns parent, so parent becomes the root and the id lookups search it.
        return bind(inflater.inflate(R.layout.ais_activity_edit, parent, attach));
    }

    public static AisActivityEditBinding bind(View root) { return new AisActivityEditBinding(root); }
}
