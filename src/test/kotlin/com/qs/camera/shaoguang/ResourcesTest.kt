/*
 * Pins the numeric id of the translate-camera layout and checks that inflating by that literal
 * number yields the app's ThirdsGridView under R.id.gridview.
 */
package com.qs.camera.shaoguang

import android.view.LayoutInflater
import org.robolectric.RuntimeEnvironment
import com.galtadex.gridview.ThirdsGridView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun layoutKeepsTheCodesIdAndInflatesTheAppsView() {
        // public.xml keeps the number that the layout had
        assertEquals(2131427413, R.layout.activity_camera_translate)
        val app = RuntimeEnvironment.getApplication() as App
        // Inflating by the literal rather than by R.layout shows that code holding the bare number
        // still reaches this layout.
        val root = LayoutInflater.from(app).inflate(2131427413, null)
        assertTrue(root.findViewById<android.view.View>(R.id.gridview) is ThirdsGridView)
    }
}
