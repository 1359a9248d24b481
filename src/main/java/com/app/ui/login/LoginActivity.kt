/*
 * Phone login screen. Both buttons check the input before calling SmsLoginViewModel, and the view
 * model's LiveData drives the outcome. On success it saves the session in SpHelper, and any error
 * is shown as a toast.
 */
package com.app.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.bindings.isMobileNumber
import app.location.util.ClickHelper
import app.location.util.SpHelper
import app.location.util.StatusBarHelper
import app.location.util.ToastUtil
import com.app.ui.base.BaseViewModelActivity
import com.qs.camera.shaoguang.R
import com.quanorel.eeel.SmsLoginViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** SMS login: a code sent to the phone, then the login; success returns 200. */
class LoginActivity : BaseViewModelActivity<SmsLoginViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_login

    override fun createViewModel(): SmsLoginViewModel = getViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById(R.id.rl_top))
        StatusBarHelper.setup(this)
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        ClickHelper.bindDebouncedClick(findViewById(R.id.tv_get_code), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // An invalid phone only toasts and sends no request; the header map sent is empty.
                if (isMobileNumber(phone())) viewModel.getSMS(emptyMap(), phone(), "sgxj") else ToastUtil.show("请输入正确的手机号码")
            }
        })
        ClickHelper.bindDebouncedClick(findViewById(R.id.tv_login), object : ClickHelper.ClickCallback {
            override fun onClick() {
                val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
                // The checks run in order, so an invalid phone is reported before a missing code;
                // the code is trimmed, so spaces alone count as missing.
                when {
                    !isMobileNumber(phone()) -> ToastUtil.show("请输入正确的手机号码")
                    code.isEmpty() -> ToastUtil.show("请输入验证码")
                    else -> viewModel.login(emptyMap(), phone(), code)
                }
            }
        })
    }

    override fun observeViewModel() {
        viewModel.smsData.observe(this) { ToastUtil.show("验证码已发送") }
        viewModel.loginResult.observe(this) {
            // The phone saved is whatever the field holds when the result arrives, not when login
            // was tapped.
            SpHelper.put("is_login", true)
            SpHelper.put("login_token", it.token)
            SpHelper.put("login_phone", phone())
            // Result code 200 lets the caller tell a successful login from a plain back press.
            setResult(200)
            finish()
        }
        viewModel.errorMessage.observe(this) { ToastUtil.show(it) }
    }

    override fun initData() {}

    private fun phone() = findViewById<EditText>(R.id.et_phone).text.toString().trim()
}
