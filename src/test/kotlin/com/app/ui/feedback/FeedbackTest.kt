/*
 * Drives FeedbackActivity through Robolectric and checks the title it shows, the colours of the
 * feedback type buttons, the checks on contact number and content, the upload of a valid
 * submission, and the contact dialog. open builds and resumes the screen from a given intent. Each
 * call of fill types both fields and presses commit, so each call is one submission attempt. A
 * submission that passes the checks is read back from server.feedbacks and matched by its contact
 * number.
 */
package com.app.ui.feedback

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.server
import com.qs.camera.shaoguang.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private fun open(intent: Intent) = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

    private fun fill(activity: FeedbackActivity, idea: String, phone: String) {
        activity.findViewById<EditText>(R.id.et_idea).setText(idea)
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
    }

    @Test
    fun aValidSubmissionReachesTheServerWithItsTypeAndCloses() {
        // Evaluated first, before any screen is built, because the submission later has to appear
        // in server.feedbacks.
        server
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<android.view.View>(R.id.rl_fb).performClick()
        // Opens the screen with the intent that settings actually started, so the default title is
        // checked as it arrives from rl_fb.
        val activity = open(shadowOf(settings).nextStartedActivity)
        assertEquals("意见反馈", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        activity.findViewById<RadioButton>(R.id.rb_gz).isChecked = true
        assertEquals(activity.getColor(R.color.feedback_type_checked), activity.findViewById<RadioButton>(R.id.rb_gz).currentTextColor)
        assertEquals(activity.getColor(R.color.feedback_type_unchecked), activity.findViewById<RadioButton>(R.id.rb_jy).currentTextColor)
        fill(activity, "拍照时闪退", "13900000005")
        // Finishing is the sign that the reply came back, so the test polls for it instead of
        // asserting right after the click.
        waitUntil { activity.isFinishing }
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        // Taking the last entry with this number picks this test's upload even if other tests sent
        // feedback earlier.
        val sent = server.feedbacks.last { it["contactInformation"].asString == "13900000005" }
        // Checking rb_gz must send feedback type 3.
        assertEquals(3, sent["feedbackType"].asInt)
        assertEquals("sgxj", sent["appSource"].asString)
        assertEquals("拍照时闪退", sent["content"].asString)
    }

    @Test
    fun aBadPhoneAndAnEmptyContentStopWithTheirToasts() {
        val activity = open(Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java))
        // The first attempt has valid content and fails only on the number 12900000005. The second
        // has a valid number but content made only of spaces, which counts as empty.
        fill(activity, "内容", "12900000005")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        fill(activity, "  ", "13900000005")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theReportTitleComesFromTheExtraAndTheContactDialogCopiesTheNumber() {
        val activity = open(Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("titleName", "投诉举报"))
        assertEquals("投诉举报", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        // tv_lxkf opens the contact dialog. Its tv_sure copies the number to the clipboard and, as
        // the last assertion shows, leaves the dialog open.
        activity.findViewById<TextView>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("100000000", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
