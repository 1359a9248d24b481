/*
 * Shared helpers for the Robolectric tests: waiting on the main looper in real time, an in-memory
 * media store provider, a back camera that CameraX can bind, and shutting CameraX down. Tests that
 * touch the album install FakeMediaStore first and read its rows. Camera tests call addCamera
 * before building a screen and shutdownCamera afterwards. waitUntil is the common way to let other
 * threads finish while work posted to the main thread keeps running.
 */
package com.qs.camera.shaoguang

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The stand-in server, started once; the app's hosts point at it. */
val server: StandInServer get() = StandInServer.shared

/** Runs the main looper while real time passes, until [condition] holds (10 s at most). */
fun waitUntil(condition: () -> Boolean) {
    // The deadline is checked only while the condition is false, so a condition that already holds
    // returns at once. Each pass idles the looper and then sleeps 10 ms so other threads can
    // progress.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Runs the main looper while [millis] of real time pass. */
fun idleFor(millis: Long) {
    val end = System.currentTimeMillis() + millis
    // The comparison is strictly greater, so at least millis pass, with the looper idled all the
    // while.
    waitUntil { System.currentTimeMillis() > end }
}

/** The device's media store for the tests: rows inserted, by the test or the app, answer queries. */
class FakeMediaStore : ContentProvider() {
    val rows = ArrayList<ContentValues>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Stores a copy, so later changes to the caller's values leave the row alone. The returned
        // id is the row count after adding, so the first insert gets 1.
        rows.add(ContentValues(values))
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        // Without a projection, every key used in any row becomes a column, and rows lacking a
        // column give null in it.
        val columns = projection ?: rows.flatMap { it.keySet() }.distinct().toTypedArray()
        var sorted: List<ContentValues> = rows
        // Selection and args are ignored, so every row is returned. sortOrder is split on spaces
        // into a column and a direction: "x DESC" sorts by x as a Long and then reverses. Rows
        // missing the column have null there and sort first before any reversal.
        sortOrder?.split(" ")?.let { (column, direction) ->
            sorted = rows.sortedBy { it.getAsLong(column) }
            if (direction.equals("DESC", true)) sorted = sorted.reversed()
        }
        return MatrixCursor(columns).apply { sorted.forEach { row -> addRow(columns.map { row.get(it) }) } }
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Registers the provider under MediaStore's authority so the app's resolver queries reach
         * it; each call creates a new, empty instance.
         */
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    }
}

/** A back camera for CameraX, with the sizes the screens ask for; the sensor shoots [picture]. */
fun addCamera(picture: File) {
    // The picture's path travels through a system property rather than through an argument.
    System.setProperty("camera.picture", picture.absolutePath)
    val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
    // Back-facing, no sensor rotation, LIMITED hardware level with the backward-compatible
    // capability; each of three output formats offers 640x480 and 320x240.
    Shadow.extract<ShadowCameraCharacteristics>(chars).apply {
        set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        set(CameraCharacteristics.SENSOR_ORIENTATION, 0)
        set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(0x21, Size(640, 480)).addOutputSize(0x22, Size(640, 480)).addOutputSize(0x23, Size(640, 480))
            .addOutputSize(0x21, Size(320, 240)).addOutputSize(0x22, Size(320, 240)).addOutputSize(0x23, Size(320, 240))
            .build())
    }
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)).addCamera("0", chars)
}

/** CameraX keeps a process-wide provider: shut it down after a camera test. */
fun shutdownCamera() {
    // Waits up to 5 s for the provider and up to 10 s for the shutdown; a timeout throws and fails
    // the test.
    ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get(5, TimeUnit.SECONDS).shutdownAsync().get(10, TimeUnit.SECONDS)
}
