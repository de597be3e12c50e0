/*
 * Opens pages under Constant.pptUrl with an ACTION_VIEW intent, which the device passes to a
 * browser.
 */
package com.selredex.config

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.selredex.config.net.Constant

/** Opens the app's web pages in the browser. */
object ConstantMethod {
    @JvmStatic
    fun privacy(activity: Activity) = open(activity, Constant.pptUrl + "privacy.html")

    @JvmStatic
    fun pptWeb(activity: Activity) = open(activity, Constant.pptUrl)

    @JvmStatic
    fun pptWeb2(activity: Activity) = open(activity, Constant.pptUrl + "course/")

    private fun open(activity: Activity, url: String) {
        // This throws if no app on the device can handle the URL.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
