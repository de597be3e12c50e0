/*
 * Wraps view clicks so that taps closer together than 500 ms are dropped.
 */
package com.selredex.app.view

import android.os.SystemClock
import android.view.View

/** Click listeners that ignore a second tap within [INTERVAL] ms. */
object ClickUtils {
    private const val INTERVAL = 500L

    @JvmStatic
    fun setSafeOnClickListener(view: View, onClick: (View) -> Unit) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // Each listener keeps its own last time. For example, taps at 1000 and 1300 run only
            // the first, and a tap at 1600 runs because 600 ≥ 500.
            if (last == 0L || now - last >= INTERVAL) {
                last = now
                onClick(it)
            }
        }
    }

    @JvmName("setSafeOnClick")
    fun View.setSafeOnClickListener(onClick: (View) -> Unit) = setSafeOnClickListener(this, onClick)
}
