package com.zalmelor.gujaratiareacalculator

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import java.io.File

/**
 * Starts the app on its host, Robolectric: the manifest's MAIN/LAUNCHER activity (or the activity
 * named by -Dapp.activity), prints the texts that the screen shows, every row of its lists
 * included, and saves a PNG screenshot under the build folder's screenshots/.
 * Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // As on a device without Chrome, no custom tabs service answers.
        shadowOf(context).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        // An unset or whitespace-only property falls back to the launcher activity.
        val name = System.getProperty("app.activity").orEmpty().trim()
        val intent = if (name.isEmpty()) {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            // first() throws when the manifest declares no MAIN/LAUNCHER activity for the package.
            val info = context.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
            Intent(launcher).setClassName(info.packageName, info.name)
        } else {
            Intent().setClassName(context.packageName, name)
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Runs the tasks posted during setup, so texts set after the first frame are printed too.
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${cls.name}: ${activity.title}")
        printTexts(activity.window.decorView, "")

        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so an unlaid root still yields a 1x1
        // image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The directory is created if missing. The fallback path is relative to the working
        // directory.
        val dir = File(System.getProperty("screenshots.dir") ?: "target/screenshots").apply { mkdirs() }
        val file = File(dir, cls.simpleName + ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View, indent: String) {
        // Invisible and gone views are skipped together with everything under them.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.text)
        if (view is RecyclerView) {
            // Each row as the list itself lays it out, scrolled into view in turn.
            val count = view.adapter?.itemCount ?: 0
            for (position in 0 until count) {
                // A RecyclerView binds only rows in view, so each position is scrolled to first. A
                // row still unbound is skipped.
                view.scrollToPosition(position)
                shadowOf(Looper.getMainLooper()).idle()
                val row = view.findViewHolderForAdapterPosition(position)?.itemView ?: continue
                printTexts(row, "$indent  ${position + 1}. ")
            }
            // Scrolls back to the top so the screenshot shows the list as it opened.
            view.scrollToPosition(0)
            shadowOf(Looper.getMainLooper()).idle()
            return
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
