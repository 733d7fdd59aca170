package com.obvizo.v2

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.fasterxml.jackson.databind.node.ObjectNode
import com.obvizo.v2.data.Settings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer
import java.io.File
import java.io.FileOutputStream

/** Shared by the tests and the start command: the backend stand-in, the launch from the manifest, what the screen shows. */
object Screens {

    /** The content the start command and the tests serve: feeds, images, plugin pages. */
    val CONTENT_FOLDER = File("src/test/resources/content")

    /** Starts the backend stand-in on a free port and points the app's settings at it. */
    fun startBackend(contentFolder: File = CONTENT_FOLDER): BackendServer {
        val server = BackendServer.start(0, contentFolder)
        gbsettings().put("baseUrl", server.baseUrl)
        return server
    }

    /** The app's settings, as the app reads them: tests change them before the launch. */
    fun gbsettings(): ObjectNode = Settings.getObject()!!.get("gbsettings") as ObjectNode

    /** Makes a tab bar element (an id of elementsOrder in settings.json) the first one: the launch opens its section. */
    fun showFirst(elementId: String) {
        val order = gbsettings().with("root").with("browsing").with("floatingTabBar").withArray("elementsOrder")
        val ids = order.map { it.asText() }.filter { it != elementId }
        order.removeAll()
        order.add(elementId)
        ids.forEach { order.add(it) }
    }

    /** Resolves the LAUNCHER activity from the manifest and drives it to RESUMED. */
    fun launchLauncherActivity(): ActivityController<out Activity> {
        val app = RuntimeEnvironment.getApplication()
        val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no LAUNCHER activity for ${app.packageName}")
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // as on a phone, the screen is touched: a view that becomes focusable takes no focus (nor scrolls its list to it)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (background loads post their results to it). */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    fun visibleTexts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Draws the decor view into a bitmap (GraphicsMode.NATIVE) and writes a PNG. */
    fun screenshot(activity: Activity, file: File): Bitmap {
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { check(bmp.compress(Bitmap.CompressFormat.PNG, 100, it)) }
        return bmp
    }
}
