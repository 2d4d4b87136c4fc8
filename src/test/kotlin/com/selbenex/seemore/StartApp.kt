package com.selbenex.seemore

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.selbenex.seemore.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): runs the app on its host, Robolectric, as a launcher would. It starts the backend
 * replacement, launches SplashActivity, grants what a user grants, lets the start-up run, and for each screen
 * reached prints its texts and saves a screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        Host.server
        Host.grantPermissions()
        var screen: Activity? = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var n = 0
        while (screen != null && n < 5) {
            val current: Activity = screen
            // a screen that neither closes nor opens another within a while is where the start ends
            Host.settles(if (n == 0) 30_000 else 5_000) { current.isFinishing || shadowNext(current) }
            show(current, ++n)
            screen = Host.launchNext(current)
        }
    }

    private fun shadowNext(a: Activity) = org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null

    private fun show(a: Activity, n: Int) {
        val root = a.window.decorView
        println("== screen $n: ${a.javaClass.simpleName}")
        Host.texts(root).forEach { println("   $it") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$n-${a.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: ${file.absolutePath}")
        }
    }
}
