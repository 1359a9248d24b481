/*
 * Covers SettingsActivity end to end against the test server: login through LoginActivity and
 * logout, the update check, the two-step account deletion, and opening an agreement page. Each
 * test starts from a freshly built settings screen made in openSettings. openLogin performs the
 * shared first half of a login, up to the code being sent, and returns the login screen so a test
 * can type a right or wrong code. The server's configs and smsCodes decide what the screens show,
 * so a test that changes a config puts it back.
 */
package com.app.ui.feedback

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.location.util.PrefStore
import app.location.util.SpHelper
import app.notebook.common.data.DataCenter
import app.notebook.common.data.NotebookItem
import app.web.common.helper.WebActivity
import com.app.ui.login.LoginActivity
import com.google.gson.JsonParser
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.server
import com.qs.camera.shaoguang.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Replaced in the update test, so that a new screen reads the changed config.
     */
    private lateinit var settings: SettingsActivity

    @Before
    fun openSettings() {
        // Evaluated before the activity is built, so it is in place when the screen starts.
        server
        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<android.view.View>(id).performClick()

    private fun confirmLatestDialog() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_confirm).performClick()

    private fun openLogin(phone: String): LoginActivity {
        click(settings, R.id.ly_login)
        // Login is started for a result with request code 100. The settings screen later receives
        // that result with code 200.
        val started = shadowOf(settings).nextStartedActivityForResult
        assertEquals(100, started.requestCode)
        val login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        click(login, R.id.tv_get_code)
        // Returns only once the code request has been answered, so smsCodes can be read for this
        // number.
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        return login
    }

    @Test
    fun loginWithTheServersCodeShowsTheMaskedPhone() {
        assertEquals("V 1.0.0", settings.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("未登录", settings.findViewById<TextView>(R.id.tv_phone).text.toString())
        val login = openLogin("13800000003")
        // Uses the code the server issued for this number, so the login succeeds.
        login.findViewById<EditText>(R.id.et_code).setText(server.smsCodes["13800000003"])
        click(login, R.id.tv_login)
        waitUntil { login.isFinishing }
        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(SpHelper.getBoolean("is_login") && SpHelper.getString("login_token").isNotEmpty())
        // Robolectric does not pass results between activities by itself, so the login's result
        // 200 is handed to settings here. An empty Intent is used if none is queued.
        shadowOf(settings).receiveResult(shadowOf(settings).peekNextStartedActivity() ?: Intent(), 200, null)
        // 13800000003 is shown masked as 138****0003, with the first three and last four digits
        // kept.
        assertEquals("138****0003", settings.findViewById<TextView>(R.id.tv_phone).text.toString())

        click(settings, R.id.tv_logout)
        assertFalse(SpHelper.getBoolean("is_login"))
        assertEquals("未登录", settings.findViewById<TextView>(R.id.tv_phone).text.toString())
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() {
        val login = openLogin("13800000004")
        // Uses 000000 unless that happens to be the issued code, in which case it uses 111111, so
        // the code is always wrong.
        login.findViewById<EditText>(R.id.et_code).setText("000000".takeIf { it != server.smsCodes["13800000004"] } ?: "111111")
        click(login, R.id.tv_login)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A rejected code leaves the login screen open and sets no login flag.
        assertFalse(login.isFinishing || SpHelper.getBoolean("is_login"))
    }

    @Test
    fun updateCheckOffersANewerVersionAndNotTheSameOne() {
        click(settings, R.id.rl_update)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The server's configured version is newer than the app's 1.0.0, so a dialog offers it.
        assertEquals("发现新版本 V2.0.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_title).text.toString())

        val saved = server.configs["version_message_info"]!!
        // A versionId equal to the app's own 1.0.0 must not count as newer.
        server.configs["version_message_info"] = JsonParser.parseString("""{"versionId":"1.0.0","versionBody":"","downloadUrl":"","mustUpdate":false}""")
        try {
            // Built again so the check runs from a new screen against the replaced config.
            settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            click(settings, R.id.rl_update)
            waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
        } finally {
            // Restored in every case, so later tests see the original update entry.
            server.configs["version_message_info"] = saved
        }
    }

    @Test
    fun deleteAccountThroughBothDialogsClearsEverything() {
        // Seeds every kind of stored data the deletion must clear: two preference flags, a
        // PrefStore list and a saved notebook item.
        SpHelper.put("is_login", true)
        SpHelper.put("person_p", true)
        PrefStore.getInstance().putDataList("templates", listOf("a.jpg"))
        DataCenter.save(NotebookItem(photo = "/p/a.jpg", text = "樱花"))
        click(settings, R.id.rl_delete)
        // The first confirmation leads to a second dialog instead of deleting at once.
        confirmLatestDialog()
        assertEquals("请再次确认：注销账号后将退出应用。", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_message).text.toString())
        confirmLatestDialog()
        // Moves the main looper three seconds ahead, so work posted with a delay after the second
        // confirmation has run before the checks.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertFalse(SpHelper.getBoolean("is_login") || SpHelper.getBoolean("person_p"))
        assertTrue(PrefStore.getInstance().getDataList<String>("templates").isEmpty() && DataCenter.notebooks().isEmpty())
        assertTrue(settings.isFinishing)
        // The main screen is started from the application context, so it is read from the
        // application's shadow and not from the settings screen.
        assertEquals("com.dalnotra.uilla.MainTabActivity", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun anAgreementPageOpensWithItsTitle() {
        click(settings, R.id.rl_ys)
        val page = Robolectric.buildActivity(WebActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_title).text.toString())
        // The page loads a local HTML file from the app's assets.
        assertEquals("file:///android_asset/agreement/privacy_agreement.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
