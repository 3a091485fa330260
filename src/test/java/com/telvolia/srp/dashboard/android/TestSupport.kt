package com.telvolia.srp.dashboard.android

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The controllers of the activities started, to take them through the rest of their life. */
val controllers = HashMap<Activity, ActivityController<out Activity>>()

/** Starts an activity from its intent as the system would, and runs its posted work. */
fun start(intent: Intent): Activity {
    val clazz = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    // setup takes the activity through create, start, postCreate, resume and visible.
    val controller = Robolectric.buildActivity(clazz, intent).setup()
    // Entries are never removed, so tests can still drive an activity's later lifecycle through
    // its controller.
    controllers[controller.get()] = controller
    return controller.get()
}

/** Starts the activity that activity started last. */
fun next(activity: Activity): Activity = start(shadowOf(activity).nextStartedActivity!!)

/** Starts the app from its launcher intent and follows the activities it opens. */
fun launch(): Activity {
    val context = ApplicationProvider.getApplicationContext<MyApp>()
    var activity = start(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    while (true) {
        // Splash-style delays up to three seconds of looper time run here. The loop ends at the
        // first activity that starts nothing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // peek leaves the intent in place; next then takes it.
        val intent = shadowOf(activity).peekNextStartedActivity() ?: return activity
        activity = next(activity)
    }
}

/** Runs the main looper, its clock with it, until condition holds, for up to ten seconds of network waits. */
fun waitFor(condition: () -> Boolean) {
    // 500 rounds of 20 ms come to ten seconds of looper time. The real sleep lets network threads
    // answer meanwhile.
    repeat(500) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met in time")
}

/** Types text into the field id after taking focus the way a tap does. */
fun type(activity: Activity, id: Int, text: String) {
    val field = activity.findViewById<android.widget.EditText>(id)
    // requestFocus gives false for a field that is hidden or not focusable.
    if (!field.requestFocus()) throw AssertionError("the field takes no focus")
    field.setText(text)
}

fun Activity.fragment(): Fragment? =
    (this as AppCompatActivity).supportFragmentManager.fragments.lastOrNull { it.isVisible }

/** Runs block on another thread, as the database may not be used on the main one. */
fun <T> offMain(block: () -> T): T {
    var result: T? = null
    // join makes the thread's write to result visible here. If block throws, the exception stays
    // on that thread and null comes back.
    kotlin.concurrent.thread { result = block() }.join()
    @Suppress("UNCHECKED_CAST")
    return result as T
}
