// Stand-in for me.simple.ktx (Kotlin helper extensions): null/empty checks and dp-to-pixel conversion.
package me.simple.ktx

import android.content.res.Resources
import android.util.TypedValue

fun CharSequence?.isNotNullAndEmpty(): Boolean = !isNullOrEmpty()

/** The plain call form `isNotNullAndEmpty(text)`. */
@JvmName("isNotNullAndEmptyOf")
fun isNotNullAndEmpty(text: CharSequence?): Boolean = text.isNotNullAndEmpty()

fun Any?.isNotNull(): Boolean = this != null

fun Any?.isNull(): Boolean = this == null

/** Pixels for this many dp at the system display density. */
val Int.dp: Int
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics).toInt()
