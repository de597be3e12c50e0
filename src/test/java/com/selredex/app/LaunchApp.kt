package com.selredex.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selredex.app.testing.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Starts the app as its users do: the manifest's LAUNCHER activity, against the stand-in server on
 * 127.0.0.1 (AppTest points Constant's URLs at it). Prints the texts on screen and saves a PNG of the
 * window to target/launch.png. Excluded from the normal test run; see the README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {
    @Test
    fun launch() {
        val ctx = RuntimeEnvironment.getApplication()
        val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        waitUntil { configLoaded() }
        println("=== launched ${cls.name} against ${server.baseUrl}")
        dump(activity.window.decorView, 0)
        println("=== latest toast: ${ShadowToast.getTextOfLatestToast()}")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("launch.png", "target/launch.png"))
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== window saved to ${png.absolutePath}")
    }

    private fun configLoaded() = com.selredex.app.view.SP.mConfigResult != null

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) println("  ".repeat(depth) + v.text.toString().replace("\n", "\\n"))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + (if (v is TextView) 0 else 1))
    }
}
