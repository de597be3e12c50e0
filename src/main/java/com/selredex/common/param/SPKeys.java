package com.selredex.common.param;

import android.content.Context;

public class SPKeys {
    /** Whether the user agreed to the privacy policy, kept per app package. */
    public static String getPrivacyKey(Context context) {
        return "privacy_agreed_" + context.getPackageName();
    }
}
