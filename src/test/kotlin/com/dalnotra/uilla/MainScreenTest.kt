/*
 * Checks the main screen as a user reaches it: tab switching, pressing back twice to exit, what
 * each home tile opens with and without login, the image tab's list, and the StartApp command.
 * launch resolves the manifest's launcher intent, so a wrong launcher entry fails every test here.
 * shown lists the fragments in R.id.content that are not hidden, which is how the tests tell which
 * tab is on screen. Started screens are taken from the activity's shadow one at a time with
 * nextStartedActivity, so each click is followed by exactly one read.
 */
package com.dalnotra.uilla

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.location.util.SpHelper
import com.app.ui.feedback.FeedbackActivity
import com.app.ui.feedback.SettingsActivity
import com.app.ui.login.LoginActivity
import com.dalnotra.uilla.accottt.HomeFragment
import com.dalnotra.uilla.airquality.AirQualityFragment
import com.dalnotra.uilla.camera.CameraTranslateActivity
import com.dalnotra.uilla.hhsnna.display.FunctionalDisplayActivity
import com.dalnotra.uilla.image.TwoTabFragment
import com.dalnotra.uilla.imagepicker.NotebookFragment
import com.dalnotra.uilla.ocr.ComicCameraActivity
import com.dalnotra.uilla.sdacara.HomeCameraActivity
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.StartApp
import com.qs.camera.shaoguang.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /** The manifest's launcher, as the system starts it. */
    private fun launch(): MainTabActivity {
        // Evaluated before the screen is built, so the server is ready when the screen starts.
        server
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if the package has no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainTabActivity::class.java, intent).setup().get()
    }

    private fun MainTabActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun MainTabActivity.shown() = supportFragmentManager.fragments.filter { it.id == R.id.content && !it.isHidden }

    @Test
    fun eachTabShowsItsFragmentAndMarksItsTab() {
        val main = launch()
        assertTrue(main.shown().single() is HomeFragment)
        // The list ends on ll_one, so the round returns to the home tab it started on.
        val tabs = listOf(Triple(R.id.ll_two, TwoTabFragment::class.java, R.id.tv_two), Triple(R.id.ll_three, AirQualityFragment::class.java, R.id.tv_three),
            Triple(R.id.ll_four, NotebookFragment::class.java, R.id.tv_four), Triple(R.id.ll_one, HomeFragment::class.java, R.id.tv_one))
        for ((tab, fragment, label) in tabs) {
            main.click(tab)
            // Fragment transactions are queued, and running them now makes shown() reflect the
            // click.
            main.supportFragmentManager.executePendingTransactions()
            // Exactly one content fragment is visible, and it is the tab's own class.
            assertEquals(listOf(fragment), main.shown().map { it.javaClass })
            assertEquals(main.getColor(R.color.colorAccent), main.findViewById<TextView>(label).currentTextColor)
            assertTrue(main.findViewById<View>(tab).isSelected)
        }
        // After the round, the home icon uses its selected drawable again.
        assertEquals(R.drawable.ic_home_selected, shadowOf(main.findViewById<ImageView>(R.id.iv_one).drawable).createdFromResId)
        main.click(R.id.ll_one)
        main.supportFragmentManager.executePendingTransactions()
        // Returning to a tab adds no fragment. All four stay attached and are only hidden, so
        // R.id.content holds four.
        assertEquals(4, main.supportFragmentManager.fragments.count { it.id == R.id.content })
    }

    @Test
    fun backOnceToastsAndTwiceFinishes() {
        val main = launch()
        // The first back press only warns. The second, right after it, finishes the screen.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeTilesAskForLoginThenOpenTheirScreens() {
        val main = launch()
        // The single visible fragment is HomeFragment, as eachTabShowsItsFragmentAndMarksItsTab
        // asserts.
        val home = main.shown().single().requireView()
        // While logged out, rl_home_rxmh leads to LoginActivity.
        home.findViewById<View>(R.id.rl_home_rxmh).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.home_camera_image_mine).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The report entry reuses FeedbackActivity and passes its title as the titleName extra.
        home.findViewById<View>(R.id.ly_report).performClick()
        assertEquals("投诉举报", shadowOf(main).nextStartedActivity.also { assertEquals(FeedbackActivity::class.java.name, it.component!!.className) }.getStringExtra("titleName"))

        SpHelper.put("is_login", true)
        // mapOf keeps insertion order, so the tiles are clicked in the order listed. Several
        // entries check only the type extra and not the target class.
        val expected = mapOf<Int, (Intent) -> Boolean>(
            R.id.rl_home_tplshf to { it.isScreen(FunctionalDisplayActivity::class.java) && it.getIntExtra("type", 0) == 11 },
            R.id.rl_home_znbm to { it.getIntExtra("type", 0) == 3 },
            R.id.home_btn_fgzh to { it.getIntExtra("type", 0) == 23 },
            R.id.rl_home_fxgl to { it.getIntExtra("type", 0) == 8 },
            R.id.home_tpld to { it.getIntExtra("type", 0) == 10 },
            R.id.tv_take_photo to { it.isScreen(HomeCameraActivity::class.java) },
            R.id.rl_home_tpfy to { it.isScreen(CameraTranslateActivity::class.java) },
            R.id.rl_home_wztq to { it.isScreen(ComicCameraActivity::class.java) && it.getIntExtra("contentType", 0) == 2 })
        for ((tile, check) in expected) {
            home.findViewById<View>(tile).performClick()
            // The tile's resource id is in the failure message, so a failing entry can be told
            // apart from the others.
            assertTrue("tile $tile", check(shadowOf(main).nextStartedActivity))
        }
        // rl_home_rxmh was already clicked at the start, so the test waits past two seconds before
        // clicking it again. Now logged in, it carries type 1.
        Thread.sleep(2100)
        home.findViewById<View>(R.id.rl_home_rxmh).performClick()
        assertEquals(1, shadowOf(main).nextStartedActivity.getIntExtra("type", 0))
    }

    /**
     * Compares the started component's class name with the expected screen. The !! fails the test
     * if the intent has no component.
     */
    private fun Intent.isScreen(screen: Class<*>) = component!!.className == screen.name

    @Test
    fun theImagesTabListsTheShippedItems() {
        val main = launch()
        main.click(R.id.ll_two)
        main.supportFragmentManager.executePendingTransactions()
        val list = main.shown().single().requireView().findViewById<RecyclerView>(R.id.rv_pets)
        // Four items ship with the image tab.
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theStartCommandShowsTheHomeScreenAndSavesAScreenshot() {
        // Deleting the file first means a non-empty file afterwards can only come from this run.
        val shot = File("target/screenshots/start.png").apply { delete() }
        // StartApp().start() must write the screenshot under target/screenshots. Native graphics
        // mode makes the render produce real pixels.
        StartApp().start()
        assertTrue(shot.length() > 0)
    }
}
