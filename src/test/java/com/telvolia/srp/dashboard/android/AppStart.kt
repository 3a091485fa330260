/*
 * Native graphics mode makes drawing the window produce real pixels for the saved image.
 */
package com.telvolia.srp.dashboard.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app as the launcher does, lets the splash run out, then prints the activity and
 * fragment on screen and saves the screen to target/start.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<MyApp>()
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        var activity: Activity
        // Each pass builds the activity named by the current intent, takes it to resumed and
        // advances the main looper three seconds so that delayed posts run; if that activity
        // started another, the loop follows it.
        while (true) {
            val clazz = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(clazz, intent).setup().get()
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
            // nextStartedActivity removes the intent it returns, so each started activity is
            // followed once, and null ends the loop.
            intent = shadowOf(activity).nextStartedActivity ?: break
        }
        val fragments = (activity as? AppCompatActivity)?.supportFragmentManager?.fragments.orEmpty()
        println("Activity on screen: ${activity.javaClass.simpleName}")
        println("Fragments on screen: ${fragments.joinToString { it.javaClass.simpleName }}")
        val view = activity.window.decorView
        // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid out
        // still gets a 1 by 1 bitmap.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; if the target directory is missing,
        // outputStream throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/start.png")
    }
}
