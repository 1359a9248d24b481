/*
 * Finds the launcher activity by querying the package manager with a MAIN/LAUNCHER intent limited
 * to the app's package. It builds the activity with Robolectric's setup, which brings it to
 * resumed and visible so the views are laid out, then walks the decor view for texts and draws it
 * into a bitmap.
 */
package com.qs.camera.shaoguang

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File

/**
 * The start command (README): starts the stand-in server, launches the manifest's launcher activity under Robolectric, prints
 * the texts on its screen and saves a screenshot in target/screenshots/start.png.
 * Run with `mvn -q test -Dtest=StartApp`; it is no test and the plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        println("start: stand-in server at ${StandInServer.shared.url}")
        val app = RuntimeEnvironment.getApplication() as App
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // When several activities match, the first one listed is used. When none matches, the
        // method returns early and still passes.
        val info = app.packageManager.queryIntentActivities(launch, 0).firstOrNull()
        if (info == null) {
            println("start: the launcher activity is not built yet")
            return
        }
        // asSubclass makes a class that is not an Activity fail here with ClassCastException.
        val activityClass = Class.forName(info.activityInfo.name).asSubclass(android.app.Activity::class.java)
        // setClassName pins the intent to that exact activity.
        val activity = Robolectric.buildActivity(activityClass, launch.setClassName(app, info.activityInfo.name)).setup().get()
        val decor = activity.window.decorView
        println("start: ${activityClass.name}")
        printTexts(decor)
        // The decor view's size is the laid-out window's, set by the qualifiers: 360×640 dp at
        // xhdpi's factor of 2, giving 720×1280 px. NATIVE graphics mode makes draw produce real
        // pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screenshot ${out.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown is false for any view with a hidden ancestor, so whole hidden branches are
        // skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
