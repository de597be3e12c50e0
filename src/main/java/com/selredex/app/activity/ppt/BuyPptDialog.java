/*
 * The caller sets the price and the two callbacks before the dialog shows, since onCreateView
 * reads them once. Either button dismisses the dialog first and then runs its callback, which may
 * be null.
 */
package com.selredex.app.activity.ppt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selredex.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Offers membership or a single purchase of one PPT at {@link #getPrice()}. */
public class BuyPptDialog extends DialogFragment {
    public Function0<Unit> buyMember;
    public Function0<Unit> tvBuyPpt;
    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_dialog_ppt, container, false);
        TextView buyPpt = view.findViewById(R.id.buy_ppt);
        // The price is formatted into the buy_single string, so a null price shows as text in that
        // string.
        buyPpt.setText(getString(R.string.buy_single, price));
        view.findViewById(R.id.buy_member).setOnClickListener(v -> choose(buyMember));
        buyPpt.setOnClickListener(v -> choose(tvBuyPpt));
        return view;
    }

    private void choose(Function0<Unit> action) {
        // The dialog closes even when no callback is set.
        dismiss();
        if (action != null) action.invoke();
    }
}
