/*
 * Small helpers for toasts, logging, dp conversion and view visibility.
 */
package com.selredex.app.view.extend

import android.app.Activity
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.selredex.app.App

fun Activity.toast(msg: String?) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

/**
 * requireContext throws if the fragment is not attached.
 */
fun Fragment.toast(msg: String?) = Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()

/** A toast from anywhere, on the application context. */
fun toast2(msg: String?) = Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()

fun loge(msg: String?) {
    // A null message is logged as the text "null".
    Log.e("selredex", msg ?: "null")
}

/**
 * Multiplies by the system density and truncates, for example 10 at density 2.75 gives 27.
 */
fun Int.getDp(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Unlike the two helpers below, this is a plain function that takes the view as its argument.
 */
fun setGone(view: View) {
    view.visibility = View.GONE
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setInVisible() {
    visibility = View.INVISIBLE
}
