/*
 * Launches the app with its welcome dialog, optionally opens the url property, then prints the
 * window list and every visible text of the screen and any showing dialogs.
 */
package cn.wellalix

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wellalix.utils.Manager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: starts BrowserActivity in Robolectric, opens the URL or route given as -Durl=...,
 * lets it settle and prints what the screen shows. Not a test (surefire runs it only when asked by name).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val aty = launch(welcome = true).get()
        System.getProperty("url")?.takeIf { it.isNotBlank() }?.let { Manager.open(it) }
        // Five rounds of idling with 200 ms sleeps give background work time to post its results
        // before the dump.
        repeat(5) { idle(); Thread.sleep(200) }

        val frame = aty.frame!!
        println("== windows: ${frame.windows.size}, selected ${frame.selectedIndex}")
        frame.windows.forEachIndexed { i, w ->
            val p = w.getPage()
            println("  [$i] ${p?.javaClass?.simpleName} ${p?.PAGE_NAME} ${p?.PAGE_URL}")
        }
        println("== screen")
        texts(aty.window.decorView, "  ")
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach {
            println("== dialog")
            texts(it.window!!.decorView, "  ")
        }
    }

    /**
     * Walks the tree depth first, skips invisible views along with their children, and prints each
     * non-blank text on one line.
     */
    private fun texts(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) println(indent + v.text.toString().replace("\n", " "))
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), indent)
    }
}
