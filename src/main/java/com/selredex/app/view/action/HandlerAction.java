package com.selredex.app.view.action;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** Posts work to the main thread, with its owner as the token; the base screens remove an owner's posts when it is destroyed. */
public interface HandlerAction {
    Handler HANDLER = new Handler(Looper.getMainLooper());

    default boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + delayMillis);
    }
}
