/*
 * Exercises small shared helpers under Robolectric, each test standing on its own: the debounced
 * click binder, the two preference stores, dotted version comparison, the exception-wrapping
 * network call, phone number checks and masking, and the drawing of ThirdsGridView. Values written
 * to SpHelper and PrefStore are read back within the same test, and PrefStore is cleared at the
 * end of its test.
 */
package app.location.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import app.bindings.hidePhoneNumber
import app.bindings.isMobileNumber
import com.galtadex.gridview.ThirdsGridView
import com.mmll.ddddee.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class FoundationsTest {
    /**
     * Read on each use, so every test gets the application Robolectric set up for that test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun clickHelperDropsASecondClickWithinTwoSeconds() {
        val view = View(context)
        var clicks = 0
        ClickHelper.bindDebouncedClick(view, object : ClickHelper.ClickCallback {
            override fun onClick() { clicks++ }
        })
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        // 2.1 seconds is just past the two-second window, so the third click counts again and the
        // total reaches 2.
        Thread.sleep(2100)
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun preferencesKeepValuesAndListsNewestFirst() {
        SpHelper.put("login_phone", "13812345678")
        SpHelper.put("is_login", true)
        assertEquals("13812345678", SpHelper.getString("login_phone"))
        assertTrue(SpHelper.getBoolean("is_login") && SpHelper.contains("is_login"))
        assertEquals("", SpHelper.getString("missing"))

        val store = PrefStore.getInstance()
        for (path in listOf("a.jpg", "b.jpg")) {
            // Each pass reads the stored list, puts the new path at index 0 and writes it back, so
            // after a.jpg and then b.jpg the order is b.jpg, a.jpg.
            val urls = store.getDataList<String>("templates")
            urls.add(0, path)
            store.putDataList("templates", urls)
        }
        assertEquals(listOf("b.jpg", "a.jpg"), store.getDataList<String>("templates"))
        store.clear()
        assertTrue(store.getDataList<String>("templates").isEmpty())
    }

    @Test
    fun versionsCompareSegmentBySegmentAsNumbers() {
        // isNewer(a, b) holds when b is newer. Segments compare as numbers, so 10 beats 2 even
        // though "1.10" sorts before "1.2" as text. An extra trailing segment makes 1.2.1 newer
        // than 1.2, and equal versions are not newer.
        assertTrue(VersionUtils.isNewer("1.2", "1.10"))
        assertFalse(VersionUtils.isNewer("1.10", "1.9"))
        assertFalse(VersionUtils.isNewer("2.0.1", "2.0.1"))
        assertTrue(VersionUtils.isNewer("1.2", "1.2.1"))
    }

    @Test
    fun safeApiCallTurnsAThrownExceptionIntoAnError() = runBlocking {
        val result = NetworkUtils.safeApiCall<String> { throw IllegalStateException("boom") }
        assertTrue((result as ApiResult.Error).exception.message!!.contains("boom"))
        assertEquals(ApiResult.Success("ok"), NetworkUtils.safeApiCall { ApiResult.Success("ok") })
    }

    @Test
    fun phoneNumbersAreCheckedAndMasked() {
        assertTrue(isMobileNumber("13912345678"))
        // Rejected: a second digit of 2, a ten-digit number, and null.
        assertFalse(isMobileNumber("12912345678") || isMobileNumber("1391234567") || isMobileNumber(null))
        // Keeps the first three and last four of the eleven digits. A too-short input such as
        // "139" masks to an empty string.
        assertEquals("139****5678", hidePhoneNumber("13912345678"))
        assertEquals("", hidePhoneNumber("139"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thirdsGridViewDrawsTwoLinesEachWay() {
        // Both constructors, with an empty attribute set and with none, must draw the same grid.
        for (view in listOf(ThirdsGridView(context, Robolectric.buildAttributeSet().build()), ThirdsGridView(context))) {
            view.layout(0, 0, 300, 300)
            val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.BLACK)
            view.draw(Canvas(bitmap))
            fun lit(x: Int, y: Int) = bitmap.getPixel(x, y) != Color.BLACK
            // On a 300-pixel square the thirds fall at 100 and 200. Either the pixel there or the
            // one before it counts, so a line drawn on either side of the boundary passes.
            for (at in listOf(100, 200)) {
                assertTrue(lit(50, at) || lit(50, at - 1))
                assertTrue(lit(at, 50) || lit(at - 1, 50))
            }
            // Cell centres and a point on the left edge stay black, so only the four inner lines
            // are drawn, with no border.
            assertFalse(lit(50, 50) || lit(150, 150) || lit(0, 150))
        }
    }
}
