/*
 * Shows an intro screen for one feature chosen by the integer "type" intent extra, then sends the
 * user to an image picker once storage access is held. initView sets the title, message and Lottie
 * animation for that type and binds the back and use buttons. The use button opens the picker at
 * once when both storage permissions are held; otherwise it goes through checkStartupPermission.
 * On first use that path shows a PermissionDialog, stores a SharedPreferences flag and requests
 * the permissions through RxPermissions, whose results either open the picker or show a TipDialog
 * leading to app settings. The animation is paused, replayed and cancelled along with the activity
 * lifecycle.
 */
package com.dalnotra.uilla.hhsnna.display

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.qs.camera.shaoguang.R
import com.dalnotra.uilla.hhsnna.cccam.ImagePickerActivity
import com.dalnotra.uilla.sssf.BaseActivity

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import app.location.util.ClickHelper
import app.location.util.StatusBarHelper
import app.location.util.PermissionUtils
import app.location.util.SpHelper
import app.widget.dialog.TipDialog
import app.widget.dialog.ConfirmDialog
import app.widget.dialog.PermissionDialog

class FunctionalDisplayActivity : BaseActivity() {

    private var permissionDialog: PermissionDialog? = null
    /**
     * Feature code read from the launching intent, defaulting to 1 and forwarded unchanged to
     * ImagePickerActivity, so it has to match the codes that screen handles.
     */
    private var displayType = 1


    
    /**
     * Both storage permissions are needed before the picker opens; the array is spread into
     * RxPermissions and checked as a whole by PermissionUtils.hasPermissions.
     */
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_functional_display
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this,findViewById<LinearLayout>(R.id.ll_functional_display_all))
        // The click bindings live inside this block, so they are only set up when an intent is
        // present.
        intent?.let {
            displayType = it.getIntExtra("type", 1)
            // Only 1, 3, 8, 23, 10 and 11 set text and an animation; any other value keeps the
            // layout defaults and starts no animation, but both buttons still work. Example: type
            // 8 loads display_bbfx/data.json with its images from display_bbfx/images.
            when (displayType) {
                1 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像漫画"
                    findViewById<TextView>(R.id.functional_display_message).text = "一键生成专属你的漫画神颜"
                    // The image folder is set before setAnimation so the animation's image assets
                    // resolve under that folder when it loads.
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_mhl/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_mhl/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                3 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "智能变美"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能匹配美颜数值，质感人像一键get"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_znbm/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_znbm/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                8 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "发型管理"
                    findViewById<TextView>(R.id.functional_display_message).text = "百变造型，超多发型随心换！"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_bbfx/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_bbfx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                23 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "风格转换"
                    findViewById<TextView>(R.id.functional_display_message).text = "转换图片风格，打造艺术效果"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_fgzh/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_fgzh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                10 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片流动"
                    findViewById<TextView>(R.id.functional_display_message).text = "让图片动起来，焕发自然活力"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_tpld/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_tpld/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                11 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片拉伸修复"
                    findViewById<TextView>(R.id.functional_display_message).text = "自动识别图像，修复过度拉伸"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_lsxf/images")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_lsxf/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
            }
            
            ClickHelper.bindDebouncedClick(findViewById<ImageView>(R.id.functional_display_back), object : ClickHelper.ClickCallback {
                override fun onClick() {
                    finish()
                }
            })
            
            ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_functional_display_immediate_use), object : ClickHelper.ClickCallback {
                override fun onClick() {
                    // Permissions are checked at tap time rather than in initView, so a grant made
                    // in system settings while this screen was in the background is seen on the
                    // next tap.
                    if (PermissionUtils.hasPermissions(permissions, this@FunctionalDisplayActivity)) {
                        openImagePicker()
                    } else {
                        checkStartupPermission()
                    }
                }
            })

            
        }
    }
    
        
    override fun onDestroy() {
        super.onDestroy()
        // Stops the Lottie playback when the activity is destroyed.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onRestart: playback resumes only after the activity has been stopped and
        // restarted, not on every onResume.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onRestart() {
        super.onRestart()
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
    }

  @SuppressLint("CheckResult")
  private fun requestStoragePermission() {

        // requestEach emits a separate Permission for each of the two entries, so
        // handlePermissionResult runs once per permission rather than once for the pair; the
        // returned subscription is not kept, hence the CheckResult suppression.
        RxPermissions(this).requestEach(*permissions)
            .subscribe { result ->
                handlePermissionResult(result)
            }
    }
      
    /**
     * 处理权限申请结果
     * 
     * - 权限已授予：打开选图页面
     * - 权限被拒绝：显示权限说明对话框
     * 
     * @param result 权限申请结果对象
     */
    private fun handlePermissionResult(result: Permission) {
        // Both kinds of denial end in the same dialog, whose confirm button opens the app's system
        // settings, where the permission can be granted by hand.
        if (result.granted) {
            // 权限已授予，打开选图页面
            openImagePicker()
        } else if (result.shouldShowRequestPermissionRationale) {
            // 用户拒绝了权限，但可以再次请求
            // 显示权限说明对话框
            showPermissionExplanation()
        } else {
            // 用户勾选了"不再询问"
            // 显示权限说明对话框
            showPermissionExplanation()
        }
    }
    /**
     * Holds the most recent TipDialog; each call to showPermissionExplanation builds a new one and
     * replaces this reference.
     */
    private var noticeDialog: TipDialog? = null
    private fun showPermissionExplanation() {
        noticeDialog = TipDialog(
            this,
            2
        ).also {
            it.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    PermissionUtils.openAppSettings(this@FunctionalDisplayActivity)
                }
            })
        }
        noticeDialog?.show()
    }
    private fun openImagePicker() {
        // The picker receives the same type plus isCameraToGallery set to false; finishing
        // afterwards removes this intro screen from the back stack, so going back from the picker
        // does not return here.
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("type", displayType)
        intent.putExtra("isCameraToGallery", false)
        this.startActivity(intent)
        this.finish()
    }

    /**
     * 启动权限申请流程
     */
    @SuppressLint("CheckResult")
    private fun checkStartupPermission() {
        // The flag is set the first time the user confirms the PermissionDialog. Once it is true,
        // this screen never makes the system request again, and a missing grant goes straight to
        // the settings dialog.
        if(SpHelper.getBoolean("isHomeFragmentReqPer")){
            if(PermissionUtils.hasPermissions(permissions, this)){
                openImagePicker()
            }else{
                showPermissionExplanation()
            }
        }else{
            // The PermissionDialog is created once and reused; its confirm listener is reassigned
            // on every call, replacing the previous one.
            if(permissionDialog == null){
                permissionDialog = PermissionDialog(this)
            }
            permissionDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    // The flag is stored before the request is made, so even if the user then
                    // denies, later taps take the settings branch instead of asking again.
                    SpHelper.put("isHomeFragmentReqPer", true)
                    requestStoragePermission()
                }
            })
            permissionDialog!!.show()
            permissionDialog!!.setMode(0)
        }
    }

    /**
     * Nothing to load here; all setup happens in initView.
     */
    override fun initData() {}
}
