/*
 * Collects a feedback entry and an 11-digit mobile number, validates them and hands a
 * FeedbackRequest to the injected FeedbackViewModel. initView wires up the inputs, the four-way
 * type selector and the buttons. The selector writes feedbackType, which submitFeedback later
 * copies into the request along with the trimmed text. When the view model's feedbackData emits,
 * observeViewModel shows the message and closes the screen. A separate contact dialog is built
 * lazily, reused, and offers cancel and copy actions.
 */
package com.app.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.mmll.ddddee.FeedbackRequest
import com.qs.camera.shaoguang.R
import com.app.ui.base.BaseViewModelActivity
import com.quanorel.eeel.FeedbackViewModel

import java.util.regex.Pattern

import app.location.util.AppUtil
import app.location.util.StatusBarHelper
import app.location.util.StringUtil
import app.location.util.ToastUtil

import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>() {
    override fun getLayoutId(): Int =
        R.layout.activity_feedback

    /**
     * Numeric type sent with the request; it starts at 1, matching the rb_jy branch, and only the
     * radio group listener changes it.
     */
    private var feedbackType = 1  // 默认选择建议类型
    /**
     * Created on the first showFeedbackDialog call and kept for reuse; it stays null until then.
     */
    private var dialog: Dialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarHelper.setup(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            closeOnIconClick(it)
        }

        intent?.let {
            // A missing or empty titleName extra falls back to the default heading.
            findViewById<TextView>(R.id.tv_title).text = if (it.getStringExtra("titleName").isNullOrEmpty()) "意见反馈" else intent.getStringExtra("titleName")
        }
        // 初始化意见内容输入框（带字符限制）
        findViewById<EditText>(R.id.et_idea).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // This only warns and does not cut the text: once the text is 200 characters
                    // or longer, every further change shows the toast again, including a deletion
                    // that leaves 200 or more.
                    if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                        ToastUtil.show("已达到最大输入限制")
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }

        // 加载联系方式输入框
        findViewById<EditText>(R.id.et_phone).apply {
            // The watcher's callbacks leave the number as typed; the actual checking happens in
            // submitFeedback.
            this.addTextChangedListener(PhoneTextWatcher())
        }

        // 设置问题类型选择，选中项文字高亮
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Each branch stores the type code for its button (rb_gz 3, rb_jy 1, rb_ts 2,
                // rb_qt 99) and recolors all four buttons so only the checked one uses the checked
                // color; a new button must be added to every branch.
                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<RadioButton>(R.id.rb_jy).textColor = resources.getColor(R.color.feedback_type_unchecked)
                    findViewById<RadioButton>(R.id.rb_ts).textColor = resources.getColor(R.color.feedback_type_unchecked)
                    findViewById<RadioButton>(R.id.rb_gz).textColor = resources.getColor(R.color.feedback_type_checked)
                    findViewById<RadioButton>(R.id.rb_qt).textColor = resources.getColor(R.color.feedback_type_unchecked)
                }
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<RadioButton>(R.id.rb_jy).textColor = resources.getColor(R.color.feedback_type_checked)
                    findViewById<RadioButton>(R.id.rb_ts).textColor = resources.getColor(R.color.feedback_type_unchecked)
                    findViewById<RadioButton>(R.id.rb_gz).textColor = resources.getColor(R.color.feedback_type_unchecked)
                    findViewById<RadioButton>(R.id.rb_qt).textColor = resources.getColor(R.color.feedback_type_unchecked)
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<RadioButton>(R.id.rb_jy).textColor = resources.getColor(R.color.feedback_type_unchecked)
                    findViewById<RadioButton>(R.id.rb_ts).textColor = resources.getColor(R.color.feedback_type_checked)
                    findViewById<RadioButton>(R.id.rb_gz).textColor = resources.getColor(R.color.feedback_type_unchecked)
                    findViewById<RadioButton>(R.id.rb_qt).textColor = resources.getColor(R.color.feedback_type_unchecked)
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    findViewById<RadioButton>(R.id.rb_jy).textColor = resources.getColor(R.color.feedback_type_unchecked)
                    findViewById<RadioButton>(R.id.rb_ts).textColor = resources.getColor(R.color.feedback_type_unchecked)
                    findViewById<RadioButton>(R.id.rb_gz).textColor = resources.getColor(R.color.feedback_type_unchecked)
                    findViewById<RadioButton>(R.id.rb_qt).textColor = resources.getColor(R.color.feedback_type_checked)
                }
            }
        }

        // 返回按钮点击事件
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // This listener replaces the one set on iv_back at the start of initView, so taps go
            // through closeOnClick.
            closeOnClick(it)
        }

        // 提交按钮点击事件
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            submitFeedback(it)
        }

        // 联系客服点击事件
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            onContactClicked(it)
        }
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel<FeedbackViewModel>()
    }

    override fun observeViewModel() {
        // Every emitted message is shown as a toast and the activity then finishes; the message
        // may be null.
        viewModel.feedbackData.observe(this) { message ->
            showToastAndFinish(message)
        }
    }

    override fun initData() {}

    // 关闭按钮点击事件
    fun closeOnClick(view: View) {
        finish()
    }

    fun closeOnIconClick(view: View) {
        finish()
    }
    // 提交反馈
    private fun submitFeedback(view: View) {
        // 手机号与非空校验
        if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !isValidPhone(findViewById<EditText>(R.id.et_phone).text.toString())) {
            ToastUtil.show("请输入正确的手机号码")
        } else if (StringUtil.isEmpty((findViewById<EditText>(R.id.et_idea)).text.toString().trim { it <= ' ' }) || StringUtil.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) || findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
            ToastUtil.show("反馈内容或者联系人不能为空")

        } else {
            // 1. 创建请求对象（直接初始化属性）
            val request = FeedbackRequest().apply {
                appSource = "sgxj"
                appVersion = AppUtil.getVersionName()
                deviceId = AppUtil.getDeviceId()
                // trim with it <= ' ' strips leading and trailing spaces and control characters.
                content = (findViewById<EditText>(R.id.et_idea)).text.toString().trim { it <= ' ' }
                contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                // The qualified this is needed because inside apply the bare name refers to the
                // request's own property.
                feedbackType = this@FeedbackActivity.feedbackType
            }

            // 2. 调用 ViewModel 提交
            viewModel.getFeedback(request)
        }
    }

    // 复制QQ号到剪贴板
    private fun copyQqNumber(view: View?) {
        // Copies this fixed string as plain text to the primary clipboard; the dialog stays open
        // afterwards.
        val qqNumber = "100000000"
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", qqNumber)
        clipboard.setPrimaryClip(clip)

        // The toast uses the application context rather than the activity.
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * 显示提示信息并关闭当前Activity
     * @param message 要显示的提示信息
     */
    private fun showToastAndFinish(message: String?) {
        ToastUtil.show(message)
        finish()
    }

    /**
     * 联系客服点击事件处理
     */
    fun onContactClicked(view: View?) {
        showFeedbackDialog()
    }

    fun dismissDialog(view: View?) {
        // Assumes the dialog exists; this is only reached from the cancel view inside the dialog
        // built by showFeedbackDialog.
        dialog!!.dismiss()
    }


    fun isValidPhone(phone: String): Boolean {
        try {
            // Matches 11 digits that start with 1 followed by 3 to 9; matches() requires the whole
            // string to fit, so surrounding spaces fail.
            val regex = "^1[3-9]\\d{9}$"
            val p = Pattern.compile(regex)
            val m = p.matcher(phone)
            return m.matches()
        } catch (e: Exception) {
            // Any exception from compiling or matching yields false, which the caller treats as an
            // invalid number.
            return false
        }
    }

    fun showFeedbackDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.ContactDialog)
        }
        // Content and listeners are set again on every call, so each opening starts from a fresh
        // layout while the Dialog object is reused.
        dialog!!.setContentView(R.layout.dialog_contact)

        dialog!!.findViewById<View>(R.id.tv_cancle).setOnClickListener { dismissDialog(it) }
        dialog!!.findViewById<View>(R.id.tv_sure).setOnClickListener { copyQqNumber(it) }

        // Tapping outside closes the dialog, just as the cancel button does.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }
}
