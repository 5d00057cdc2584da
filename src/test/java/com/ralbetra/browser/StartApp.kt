package com.ralbetra.browser

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start tool (not a test): mvn -q test -Dtest=StartApp -Dstart=true [-Dintroed=true]
 * starts the launcher activity as Android does, follows the activities it starts, saves
 * target/screenshot.png and prints the texts on screen. -Dintroed=true skips the first run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        assumeTrue(System.getProperty("start") == "true")
        val app = ApplicationProvider.getApplicationContext<App>()
        if (System.getProperty("introed") == "true") {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HasIntroed", true).commit()
        }
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        var intent = launcher.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var activity: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            val next = shadowOf(activity).nextStartedActivity
            if (next?.component == null || !activity.isFinishing) break
            intent = next
        }
        settle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activity.javaClass.name}; screenshot: ${file.absolutePath}")
        println("Texts on screen:")
        texts(root, root.height).forEach { println("  $it") }
    }

    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun texts(view: View, height: Int): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val out = mutableListOf<String>()
        if (view is RootForTest) {
            for (node in view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)) {
                val r = node.boundsInRoot
                if (r.width <= 0f || r.height <= 0f || r.bottom <= 0f || r.top >= height) continue
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotEmpty()) out += it.text }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
            }
        } else if (view is TextView && view.text.isNotBlank()) {
            out += view.text.toString()
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) out += texts(view.getChildAt(i), height)
        return out
    }
}
