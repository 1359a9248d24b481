/*
 * Settings screen that binds each row to one action: opening the about or feedback screens,
 * opening agreement pages through WebHelper, storing the "person_p" switch, signing in or out,
 * checking for an update, and two confirm flows that end in a full reset. The update check runs in
 * a loop: a click builds a ConfigRequest for the view model, and observeViewModel receives
 * configResult, parses its JSON and shows either UpdateDialog or a toast. Login state lives in
 * SpHelper keys, and updateLoginView re-reads it after every change. The deletion and revocation
 * flows both post logoutRunnable on delayHandler, which logout() clears before it wipes stored
 * data and restarts through Navigator.
 */
package com.app.ui.feedback

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.google.gson.Gson
import com.mmll.ddddee.ConfigRequest
import com.network.model.VersionInfo
import com.qs.camera.shaoguang.R
import com.app.ui.login.LoginActivity
import com.app.ui.base.BaseViewModelActivity
import com.quanorel.eeel.ConfigViewModel

import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.data.state.AgreementState
import app.location.util.SpHelper
import app.location.util.AppUtil
import app.location.util.VersionUtils
import app.location.util.ClickHelper
import app.location.util.PrefStore
import app.location.util.StatusBarHelper
import app.location.util.ToastUtil
import app.bindings.hidePhoneNumber
import app.bindings.isLogin
import app.web.common.helper.WebHelper
import app.base.manager.common.Navigator
import app.widget.dialog.LogoutDialog
import app.widget.dialog.RevokeDialog
import app.widget.dialog.UpdateDialog

/**
 * Supplies the base activity's hooks for layout, view setup, view model creation, observation and
 * data loading.
 */
class SettingsActivity : BaseViewModelActivity<ConfigViewModel>() {

    /**
     * Each dialog field is built on its first use and then reused, so later clicks only replace
     * its callback and show it again.
     */
    private var revokeDialog: RevokeDialog? = null
    /**
     * Built with mode 0 as the first deletion step; logoutDialog is the same class built with mode
     * 1 for the second step.
     */
    private var deleteAccountDialog: LogoutDialog? = null
    private var logoutDialog: LogoutDialog? = null
    private var updateDialog: UpdateDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the pending 3000 ms logoutRunnable from either confirm flow; logout() removes
     * everything queued on it.
     */
    private var delayHandler = Handler(Looper.getMainLooper())

    // 延时清空本地数据并退出应用
    private val logoutRunnable: Runnable = Runnable {
        // Runs on the main looper because delayHandler is bound to it.
        logout()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setup(this)

        StatusBarHelper.setTopPadding(this, findViewById<RelativeLayout>(R.id.rl_pro_top))

        // Shows the installed version name after a "V " prefix, for example "V 1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V ${AppUtil.getVersionName()}"

        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_about), object : ClickHelper.ClickCallback {
            override fun onClick() {
                this@SettingsActivity.startActivity<AboutActivity>()
            }
        })

        findViewById<LinearLayout>(R.id.ll_set).visibility = View.GONE

        // The switch starts from the stored "person_p" value and writes each toggle back; logout()
        // later resets it to false.
        findViewById<CheckBox>(R.id.cb_switch).isChecked = SpHelper.getBoolean("person_p")
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                SpHelper.put("person_p", true)
            } else {
                SpHelper.put("person_p", false)
            }
        }

        // Sets the phone text and logout button from stored login state before any click can
        // change it.
        updateLoginView()

        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_logout), object : ClickHelper.ClickCallback {
            override fun onClick() {
                //本地数据清空
                SpHelper.put("is_login", false)
                SpHelper.put("login_token", "")
                SpHelper.put("login_phone", "")
                updateLoginView()
            }
        })

        ClickHelper.bindDebouncedClick(findViewById<LinearLayout>(R.id.ly_login), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // Opens login only when signed out; request code 100 is the one onActivityResult
                // checks.
                if (!isLogin()) {
                    val intent = Intent(this@SettingsActivity, LoginActivity::class.java)
                    startActivityForResult(intent, 100)
                }
            }
        })

        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_ys), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // This call passes a trailing 0, while the SDK list and detailed list calls leave
                // that argument out.
                WebHelper.open(this@SettingsActivity, "privacy_agreement", "隐私政策", 0)
            }
        })
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_xy), object : ClickHelper.ClickCallback {
            override fun onClick() {
                WebHelper.open(this@SettingsActivity, "user_agreement", "用户协议", 0)
            }
        })
        //意见反馈
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_fb), object : ClickHelper.ClickCallback {
            override fun onClick() {
                this@SettingsActivity.startActivity<FeedbackActivity>()
            }
        })

        //返回按钮
        ClickHelper.bindDebouncedClick(findViewById<ImageView>(R.id.iv_back), object : ClickHelper.ClickCallback {
            override fun onClick() {

                this@SettingsActivity.finish()
            }
        })

        //客户端升级
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_update), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // A fresh request is built on every click with a fixed appSource, the current
                // channel and the "version_message_info" key; the reply arrives through
                // configResult in observeViewModel.
                val model = ConfigRequest()
                model.appSource = "sgxj"
                model.channelName = AppUtil.getChannel(this@SettingsActivity)
                model.configKey = "version_message_info"
                viewModel.requestConfig(model)
            }
        })
        //注销账号
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_delete), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // The dialog is created once, but the callback is set again before each show.
                if (deleteAccountDialog == null) {
                    deleteAccountDialog = LogoutDialog(
                        this@SettingsActivity,
                        0
                    )

                }
                deleteAccountDialog?.apply {
                    this.setCallback(object : LogoutDialog.Callback {
                        override fun onClick() {
                            // Confirming the first dialog opens the second, so deletion takes two
                            // confirmations before anything is cleared.
                            this@SettingsActivity.showCancelCountdown()
                        }
                    })
                    this.show()
                }
            }
        })
        //撤销协议
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_delete_user), object : ClickHelper.ClickCallback {
            override fun onClick() {
                if (revokeDialog == null) {
                    revokeDialog = RevokeDialog(this@SettingsActivity)
                }
                revokeDialog?.apply {
                    this.setCallback(object : RevokeDialog.Callback {
                        override fun onClick() {
                            Toast.makeText(
                                this@SettingsActivity,
                                "已撤销协议，3s后将自动退出应用",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The 3000 ms delay matches the "3s" in the toast, so the user sees
                            // the message before the reset.
                            delayHandler.postDelayed(logoutRunnable, 3000)
                        }
                    })
                    this.show()
                }
            }
        })

        //第三方SDK列表
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_sdk), object : ClickHelper.ClickCallback {
            override fun onClick() {
                WebHelper.open(this@SettingsActivity,
                    "sdk_list_agreement",
                    "第三方SDK列表")
            }
        })
        //查看收集个人信息明示清单
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_detailed), object : ClickHelper.ClickCallback {
            override fun onClick() {
                WebHelper.open(this@SettingsActivity,
                    "detailed_list_agreement",
                    "收集个人信息明示清单")
            }
        })

    }

    /**
     * Removes queued posts first so a second queued runnable does not reset again. It then clears
     * permission (0L), the agreement flag, "person_p", the login keys and PrefStore, and restarts
     * last, after all storage is cleared.
     */
    private fun logout() {
        delayHandler.removeCallbacksAndMessages(null)
        SpHelper.put("permission", 0L)
        AgreementState.setChecked(false)
        SpHelper.put("person_p", false)
        SpHelper.put("is_login", false)
        SpHelper.put("login_token", "")
        SpHelper.put("login_phone", "")
        PrefStore.getInstance().clear()
        Navigator.getInstance().clearAndRestart()
    }

    /**
     * Second deletion step. Its confirm callback shows its own toast and uses the same delayed
     * logoutRunnable as revocation.
     */
    fun showCancelCountdown() {
        if (logoutDialog == null) {
            logoutDialog = LogoutDialog(this@SettingsActivity, 1)
        }
        logoutDialog?.apply {
            this.setCallback(object : LogoutDialog.Callback {
                override fun onClick() {
                    Toast.makeText(
                        this@SettingsActivity,
                        "已注销，3s后将自动退出应用",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    delayHandler.postDelayed(logoutRunnable, 3000)
                }
            })
            this.show()
        }
    }

    /**
     * When logged in with an empty stored phone, the phone text is left as it was; only a
     * non-empty number is masked and shown.
     */
    private fun updateLoginView() {
        if (isLogin()) {
            findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
            if (!SpHelper.getString("login_phone").isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_phone).text =
                    hidePhoneNumber(SpHelper.getString("login_phone"))
            }

        } else {
            // Signed out: shows the fixed "未登录" label and hides the logout button.
            findViewById<TextView>(R.id.tv_phone).text = "未登录"
            findViewById<TextView>(R.id.tv_logout).visibility = View.GONE
        }
    }

    override fun createViewModel(): ConfigViewModel {
        return getViewModel<ConfigViewModel>()

    }

    override fun observeViewModel() {
        // configValue is parsed before status is checked. With status 1 and a versionId, the
        // versions are compared; any other status shows the up-to-date toast. If status is 1 but
        // the parsed info or its versionId is null, nothing is shown.
        viewModel.configResult.observe(this){
            it.let { configResult ->
                val versionInfo = Gson().fromJson(configResult.configValue, VersionInfo::class.java)
                // 版本更新
                if (configResult.status == 1) {
                    if (versionInfo != null) {
                        if(versionInfo.versionId!=null){
                            // The update dialog opens only when isNewer() is true for the installed
                            // version name and versionId.
                            if (VersionUtils.isNewer(
                                    AppUtil.getVersionName(),
                                    versionInfo.versionId!!
                                )
                            ) {
                                // A new UpdateDialog is built on each newer result. The !!
                                // operators require versionBody, downloadUrl and mustUpdate to be
                                // present in the parsed JSON.
                                updateDialog =
                                    UpdateDialog(
                                        this,
                                        versionInfo.versionId!!,
                                        versionInfo.versionBody!!,
                                        versionInfo.downloadUrl!!,
                                        versionInfo.mustUpdate!!)
                                updateDialog?.show()
                            }else{
                                ToastUtil.show("您已是最新版本")
                            }
                        }
                    }
                } else {
                    ToastUtil.show("您已是最新版本")
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 100 returning result 200 triggers a redraw; cancelled or other results
        // leave the view as it was.
        if (requestCode == 100 && resultCode == 200) {
            updateLoginView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)

    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()

    }

    override fun initData() {}

}
