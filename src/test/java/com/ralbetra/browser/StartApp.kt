/*
 * Drives the real app under Robolectric like a manual session. It resolves and launches the
 * launcher activity, runs the scripted steps, and writes a rendered screenshot. Shared helpers
 * walk the visible View tree and search any Compose root inside it through its merged semantics
 * nodes; texts(), tap() and type() all rely on this. After every step, settle() advances the main
 * looper and lays out Compose roots, and follow() then switches to any activity the step started,
 * so the next step acts on the new screen.
 */
package com.ralbetra.browser

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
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
 * The start tool (not a test), run by: mvn -q test -Dtest=StartApp -Dstart=true
 * Starts the launcher activity as Android does (following the activities it starts), saves
 * target/screenshot.png and prints the texts on screen ([...] = content descriptions).
 * -Dintroed=true: a returning user (first run done). -Dsteps="More;Settings;back;type:example.com"
 * taps the shown texts, presses back, or types into the (focused) text field and presses Go, in order.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // The test is skipped unless -Dstart=true is set, so an ordinary test run never launches
        // the app.
        assumeTrue(System.getProperty("start") == "true")
        val app = ApplicationProvider.getApplicationContext<App>()
        // Touch mode is set before any activity exists, so focus then behaves as it does after a
        // finger tap, not as it does with a keyboard.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true) // as on a phone
        if (System.getProperty("introed") == "true") {
            // commit() writes synchronously, so the flag is stored before the launcher activity is
            // built.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HasIntroed", true).commit()
        }
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The first activity matching MAIN and LAUNCHER in this package is used. first() throws if
        // there is none.
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        var activity = launch(launcher.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Steps are split on ';', trimmed, and empty ones dropped. For example, "More; ;back;"
        // gives two steps: More and back.
        for (step in System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            // back and type: are keywords. Any other step is text to tap, with an optional tap:
            // prefix and optional [ ] around a content description.
            when {
                step == "back" -> @Suppress("DEPRECATION") activity.onBackPressed()
                step.startsWith("type:") -> type(activity.window.decorView, step.removePrefix("type:"))
                else -> tap(activity, step.removePrefix("tap:").removeSurrounding("[", "]"))
            }
            settle(activity)
            // A step may start another activity, and that activity becomes the one the next step
            // works on.
            activity = follow(activity)
            println("  now: " + texts(activity.window.decorView).joinToString(" | "))
        }
        val root = activity.window.decorView
        // The bitmap takes the decor view's size. The configured 360x640 dp screen at xhdpi's 2x
        // density is 720x1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // With the class's native graphics mode, draw() paints the views into the bitmap.
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing ${activity.javaClass.name}; screenshot: ${file.absolutePath}")
        println("Texts on screen:")
        texts(root).forEach { println("  $it") }
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Settling before follow() lets an activity that starts another one during creation, or in
        // a posted task, be replaced by that target.
        settle(activity)
        return follow(activity)
    }

    /** An activity of this app that [activity] started comes on top, as on a phone. */
    private fun follow(activity: Activity): Activity {
        // nextStartedActivity removes the intent it returns, so each start is followed only once.
        val next = shadowOf(activity).nextStartedActivity ?: return activity
        // An intent without a component also stops here, because its null package differs from the
        // app's package.
        if (next.component?.packageName != activity.packageName) {
            println("(started outside the app: $next)")
            return activity
        }
        // launch() calls follow() again, so a chain of forwarding activities is followed through
        // to the last one.
        return launch(next)
    }

    /** Three seconds of frames; each also lays out the Compose roots (which runs their position callbacks). */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun settle(activity: Activity) = repeat(30) {
        // idleFor moves the main looper's clock forward 100 ms and runs every task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        views(activity.window.decorView).filterIsInstance<RootForTest>().forEach { it.measureAndLayoutForTest() }
    }

    private fun nodes(root: RootForTest, height: Int): List<SemanticsNode> =
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).filter {
            val r = it.boundsInRoot
            // Only nodes with a real area that overlap the window vertically are kept. A node
            // whose bottom is at or above 0, or whose top is at or below the height, is left out.
            r.width > 0f && r.height > 0f && r.bottom > 0f && r.top < height
        }

    private fun labels(node: SemanticsNode): List<String> = with(node.config) {
        // Content descriptions are wrapped in [ ] so a step can name either text or a description.
        // Empty editable text and blank descriptions are dropped.
        getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }) +
            getOrNull(SemanticsProperties.ContentDescription).orEmpty().filter { it.isNotBlank() }.map { "[$it]" }
    }

    /**
     * Any view that is not VISIBLE is pruned along with its whole subtree. The rest is ordered
     * depth-first with each parent before its children, and "first" in tap() and type() means
     * first in this order.
     */
    private fun views(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun texts(root: View): List<String> = views(root).flatMap { view ->
        when {
            // A Compose root contributes the labels of its on-screen nodes, measured against the
            // decor view's height.
            view is RootForTest -> nodes(view, root.height).flatMap { labels(it) }
            view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
            else -> emptyList()
        }
    }

    /** Clicks the first view or Compose node showing [text]; a node without a click action gets a touch. */
    private fun tap(activity: Activity, text: String) {
        val root = activity.window.decorView
        val point = views(root).firstNotNullOfOrNull { view ->
            if (view is RootForTest) {
                val node = nodes(view, root.height).firstOrNull { node -> labels(node).any { it == text || it == "[$text]" } }
                // A node with a click action is clicked directly, and tap() returns from inside
                // the lambda. A matched node without one yields its window center for a synthetic
                // touch. With no match, the result is null and the search moves on to later views.
                node?.config?.getOrNull(SemanticsActions.OnClick)?.action?.let { it(); return }
                node?.boundsInWindow?.center?.let { it.x to it.y }
            } else if (view is TextView && view.text.toString() == text) {
                // A clickable TextView is clicked directly, and let { } discards performClick's
                // Boolean result.
                if (view.isClickable) return view.performClick().let { }
                val at = IntArray(2).also { view.getLocationInWindow(it) }
                // The window position plus half the size gives the center. For example, a 200x48
                // view at (40, 100) is touched at (140, 124).
                at[0] + view.width / 2f to at[1] + view.height / 2f
            } else null
        } ?: error("nothing on screen shows \"$text\"")
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so the up event comes 50 ms after the down.
            // Both events share the down time and the point, with no meta state.
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + action * 50, action, point.first, point.second, 0))
        }
    }

    private fun type(root: View, text: String) {
        val all = views(root)
        // The focused EditText is preferred; otherwise the first EditText in tree order is used.
        val edit = all.filterIsInstance<EditText>().let { list -> list.firstOrNull { it.hasFocus() } ?: list.firstOrNull() }
        if (edit != null) {
            edit.setText(text)
            // The Go action goes to the field's editor-action handling, as if the keyboard's Go
            // key had been pressed.
            edit.onEditorAction(EditorInfo.IME_ACTION_GO)
            return
        }
        // When no View EditText exists, the on-screen Compose nodes with editable text are
        // searched, again preferring the focused one.
        val fields = all.filterIsInstance<RootForTest>().flatMap { nodes(it, root.height) }
            .filter { SemanticsProperties.EditableText in it.config }
        val field = fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }
            ?: fields.firstOrNull() ?: error("no text field on screen")
        // config[...] throws if the node has no SetText action. SetText replaces the field's whole
        // content.
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        // The IME action is optional: a field without OnImeAction just keeps the typed text.
        field.config.getOrNull(SemanticsActions.OnImeAction)?.action?.invoke()
    }
}
