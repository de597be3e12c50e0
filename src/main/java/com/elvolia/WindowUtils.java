package com.elvolia;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class WindowUtils {
    /** A white status bar with dark icons, as the light AI screens need. */
    public static void setupWindow(Window window) {
        window.setStatusBarColor(Color.WHITE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
