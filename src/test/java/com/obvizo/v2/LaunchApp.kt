package com.obvizo.v2

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app in Robolectric with the backend stand-in serving src/test/resources/content,
 * prints the texts on the screen and writes a screenshot. Not a test: `mvn test` skips it (no *Test suffix).
 *     mvn -q test -Dtest=LaunchApp [-Dlaunch.screenshot=path.png] [-Dlaunch.wait=ms]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class LaunchApp {
    @Test
    fun launch() {
        val backend = Screens.startBackend()
        try {
            val activity = Screens.launchLauncherActivity().get()
            // let the sections load their content from the backend
            val end = System.currentTimeMillis() + System.getProperty("launch.wait", "2000").toLong()
            while (System.currentTimeMillis() < end) { Screens.idle(); Thread.sleep(50) }
            println("Launched ${activity.javaClass.name} (${activity.packageName}), backend at ${backend.baseUrl}")
            Screens.visibleTexts(activity.window.decorView).forEach { println("  text: $it") }
            val out = File(System.getProperty("launch.screenshot", "target/screenshots/launch.png"))
            val bmp = Screens.screenshot(activity, out)
            println("Screenshot: ${out.absolutePath} (${bmp.width}x${bmp.height})")
        } finally {
            backend.stop()
        }
    }
}
