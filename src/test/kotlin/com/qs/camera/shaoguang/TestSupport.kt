package com.qs.camera.shaoguang

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The stand-in server, started once; the app's hosts point at it. */
val server: StandInServer get() = StandInServer.shared

/** Runs the main looper while real time passes, until [condition] holds (10 s at most). */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
