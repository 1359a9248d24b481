/*
 * Shows a captured photo, compresses it, gets an access token from two stored keys, uploads the
 * image with the chosen languages as a multipart request, and shows the base64 picture that comes
 * back in place of the photo. startTranslation starts the chain. The compression callback opens a
 * coroutine that fetches the token and hands off to getTranslation, which either decodes the
 * result or opens the empty-text dialog, whose confirm closes the screen. Tapping the image
 * switches between the original and translated picture using translationMode, and showTranslation
 * shows a hint that hides itself after a countdown. Picking new languages runs the whole chain
 * again on the same photo.
 */
package com.dalnotra.uilla.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import app.location.util.ClickHelper
import app.location.util.SpHelper
import app.location.util.StatusBarHelper
import app.location.util.ToastUtil
import app.network.hosts.ApiClient
import app.widget.dialog.ConfirmDialog
import com.qs.camera.shaoguang.R
import com.dalnotra.uilla.sssf.BaseActivity
import task.common.common.ImageCompressor
import task.common.common.CompressCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ImageTranslateActivity : BaseActivity() {
    /**
     * Decoded from pasteImg when a translation succeeds and set to null when it fails; the image
     * toggle works only while this and pasteImg are both set.
     */
    private var translatedBitmap: Bitmap? = null
    private var languageSelector: LanguagePickerDialog? = null
    /**
     * Base64 image text from the last response, or "" after a failure; an empty value turns off
     * the image toggle.
     */
    private var pasteImg: String? = null
    private var photoPath: String? = null
    var emptyTextDialog: ConfirmDialog? = null
    /**
     * One instance serves both the exit prompt and the retake prompt, so each caller sets its own
     * listener, title and message every time it shows the dialog.
     */
    private var discardDialog: ConfirmDialog? = null
    /**
     * The running hint countdown; it is disposed before a new one starts so an old countdown
     * cannot hide a newer hint early.
     */
    private var disposable: Disposable? = null

    /**
     * These defaults stay only when the screen has no intent; with an intent, a missing extra
     * becomes the text "null" through toString().
     */
    private var fromLang = "auto"
    private var toLang = "en"
    private var fromLabel = "自动检测"
    private var toLabel = "英语"

    override fun getLayoutId(): Int =
        // 布局ID
        R.layout.activity_image_translate

    override fun onBackPressed() {
        // 按返回键时的操作：显示退出弹窗
        showExitDialog()
    }

    override fun initView(savedInstanceState: Bundle?) {
        SpHelper.put("isFirst", true)
        // 顶部栏适配状态栏
        val topBar = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setTopPadding(this, topBar)
        // 状态栏样式设置
        StatusBarHelper.setup(this)

        // 关闭按钮和返回按钮点击事件
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(::onCloseClick)
        // The close button's listener is replaced below by onRetakeClick; both handlers show the
        // same exit dialog.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(::onBackButtonClick)
        // 关闭按钮再次设置点击事件
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(::onRetakeClick)

        // 从Intent接收数据
        if (intent != null) {
            // With no "photos" extra, photoPath stays null, so no image is loaded and no
            // translation starts.
            photoPath = intent.getStringExtra("photos")
            fromLang = intent.getStringExtra("from").toString()
            toLang = intent.getStringExtra("to").toString()
            fromLabel = intent.getStringExtra("fromTxt").toString()
            toLabel = intent.getStringExtra("toTxt").toString()
            findViewById<TextView>(R.id.tv_form).text = fromLabel
            findViewById<TextView>(R.id.tv_to).text = toLabel
        }
        // 加载图片并开始上传
        if (photoPath != null) {
            Glide.with(this).load(photoPath).into(findViewById<ImageView>(R.id.iv_translation_content))
            startTranslation()
        }
        // 重拍替换按钮事件
        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_agin_shoot),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    if (discardDialog == null) {
                        discardDialog = ConfirmDialog(
                            this@ImageTranslateActivity,
                            title = "重拍替换",
                            message = "重拍替换将删除当前图片，确定重拍吗？"
                        )
                    }
                    // Setting the listener here replaces whatever showExitDialog installed. Title
                    // and message are set again after show() because the shared dialog may still
                    // hold the exit text.
                    with(discardDialog!!) {
                        setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onConfirm() {
                                finish()
                            }
                        })
                        show()
                        setTitle("重拍替换")
                        message = "重拍替换将删除当前图片，确定重拍吗？"
                    }
                }
            })
        // 切换原图/译图开关点击事件
        ClickHelper.bindDebouncedClick(findViewById<ImageView>(R.id.iv_translation_content),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    // 图片切换，仅在已有译图时执行
                    if (!pasteImg.isNullOrEmpty() && translatedBitmap != null) {
                        // Mode 1 means the translated picture is showing, so this tap switches
                        // back to the photo at photoPath.
                        if (translationMode == 1) {
                            // 显示原图
                            photoPath?.let {
                                Glide.with(this@ImageTranslateActivity).load(it)
                                    .into(findViewById<ImageView>(R.id.iv_translation_content))
                            }
                            translationMode = 0
                        } else {
                            // 显示译图
                            findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(
                                translatedBitmap
                            )
                            translationMode = 1
                        }
                        // 切换后启动3秒提示倒计时
                        disposable?.dispose()
                        // The hint describes the next tap: after switching to the original (mode
                        // 0), it reads "tap to switch to translation".
                        showTranslation(translationMode)
                    }
                }
            })

        ClickHelper.bindDebouncedClick(
            findViewById<RelativeLayout>(R.id.ly_translation),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    // 显示语言选择弹窗
                    if (languageSelector == null) {
                        languageSelector = LanguagePickerDialog(this@ImageTranslateActivity)
                    }
                    // The listener is set after the dialog is shown and is replaced on every open,
                    // so only the latest callback is active.
                    languageSelector!!.showWithBackStack(supportFragmentManager)
                    // 设置语言选择监听器
                    languageSelector!!.setOnLanguageSelectedListener(object : LanguagePickerDialog.OnLanguageSelectedListener {
                        override fun onLanguageSelected(
                            from: String, to: String, fromTxt: String, toTxt: String
                        ) {
                            fromLang = from
                            toLang = to
                            fromLabel = fromTxt
                            toLabel = toTxt
                            findViewById<TextView>(R.id.tv_form).text = fromTxt
                            findViewById<TextView>(R.id.tv_to).text = toTxt
                            // Runs the upload again on the same photo; the old translatedBitmap
                            // stays until the new request succeeds or fails.
                            startTranslation()
                        }
                    })
                }
            })
    }

    private fun showExitDialog() {
        if (discardDialog == null) {
            discardDialog = ConfirmDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        with(discardDialog!!) {
            setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    finish()
                }
            })
            show()
            setTitle("提示")
            message = "返回将放弃已拍摄页面，确认返回吗？"
        }
    }

    /**
     * Starts at 1 to match a first successful result, which calls showTranslation(1).
     */
    private var translationMode = 1

    /**
     * 显示切换提示，约3秒后隐藏
     */
    private fun showTranslation(mode: Int) {
        disposable?.dispose()
        translationMode = mode
        findViewById<TextView>(R.id.tv_qh).visibility = View.VISIBLE
        if (translationMode == 1) findViewById<TextView>(R.id.tv_qh).text = "点击图片切换原图"
        else findViewById<TextView>(R.id.tv_qh).text = "点击图片切换译图"
        // intervalRange(0, 4, 0, 1s) emits 0 to 3 at 0, 1, 2 and 3 seconds and then completes, so
        // the hint hides about three seconds later on the main thread. If the countdown is
        // disposed early, the hint stays visible until the next countdown completes.
        disposable = Observable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { }
            .doOnComplete {
                findViewById<TextView>(R.id.tv_qh).visibility = View.GONE
            }.subscribe()
    }

    override fun initData() {
        // 无额外监听器初始化
    }

    /**
     * 返回按钮点击事件处理
     */
    private fun onBackButtonClick(view: View) {
        showExitDialog()
    }

    /**
     * 关闭按钮点击事件处理
     */
    private fun onCloseClick(view: View) {
        showExitDialog()
    }

    /**
     * 关闭按钮第二次设置的点击事件处理
     */
    private fun onRetakeClick(view: View) {
        showExitDialog()
    }

    /**
     * Needs a non-null photoPath because of the !! below; both callers run it only after the photo
     * path is set. The scanner stays visible until a success hides it.
     */
    private fun startTranslation() {
        // 显示扫描视图
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<ScannerView>(R.id.scanner_view).text = ""
        findViewById<ScannerView>(R.id.scanner_view).visibility = View.VISIBLE
        // The compressor works on the file at photoPath, and its callback gives back the file to
        // upload.
        val compressor = ImageCompressor.create(this, File(photoPath!!)).apply {
            setLevel(0)
        }
        compressor.execute(object : CompressCallback {
                override fun onSuccess(imageFile: File?) {
                    // The callback switches to the main thread because the request result updates
                    // views directly; the scope ends with the screen.
                    lifecycleScope.launch {
                        try {
                            // A new service instance is built for each request; getToken and
                            // translate are suspending calls inside this coroutine.
                            val api = ApiClient(3).createService()

                            // 获取AK/SK
                            val ak = SpHelper.getString("baidu_ak")
                            val sk = SpHelper.getString("baidu_sk")

                            // 获取Token
                            val tokenResponse = api.getToken(ak, sk)
                            // A null or empty access_token goes to the empty-text dialog, the same
                            // as a failed request.
                            val token = tokenResponse.access_token
                            // With an empty token the empty-text dialog tells of the failure.
                            if (!token.isNullOrEmpty()) {
                                // Every part is plain text built by buildTextPart; the translate
                                // call receives the map as-is.
                                val requestMap = HashMap<String, RequestBody>().apply {
                                    put("from", buildTextPart(fromLang))
                                    put("to", buildTextPart(toLang))
                                    put("v", buildTextPart("3"))
                                    put("paste", buildTextPart("1"))
                                }

                                // A null compressed file makes !! throw here, and the catch below
                                // then shows the failure dialog.
                                val filePart = buildFilePart(imageFile!!, "image")
                                getTranslation(token, requestMap, filePart)
                            } else {
                                showEmptyTextDialog()
                            }

                        } catch (e: Exception) {
                            // 错误处理
                            if (e is CancellationException) throw e
                            showEmptyTextDialog()
                        }
                    }
                }

                // The failure dialog is launched in lifecycleScope, the same as the success path,
                // so the dialog is shown from there.
                override fun onError(error: Throwable?) {
                    // 错误处理
                    lifecycleScope.launch { showEmptyTextDialog() }
                }

                override fun onStart() {}
            })
    }

    // 构建文本参数体
    fun buildTextPart(obj: String): RequestBody {
        // Each text field gets the multipart/form-data media type and the string as its body.
        return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), obj)
    }

    private fun getTranslation(
        accessToken: String, parts: HashMap<String, RequestBody>, filePart: MultipartBody.Part
    ) {
        // A second coroutine, separate from the token coroutine, so the network call runs in its
        // own scope.
        lifecycleScope.launch {
            try {
                // 创建API实例并发送请求
                val api = ApiClient(3).createService()
                val response = api.translate(accessToken, parts, filePart)
                // Only code 0 with non-empty pasteImg counts as success. Every other path,
                // exceptions included, falls through to the failure steps after the try.
                if (response.code == 0) {
                    // 处理翻译结果
                    val responseData = response.data
                    if (responseData != null) {
                        pasteImg = responseData.pasteImg
                        if (!pasteImg.isNullOrEmpty()) {
                            // 隐藏加载视图，显示译图
                            findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                            findViewById<ScannerView>(R.id.scanner_view).visibility = View.GONE
                            ToastUtil.show("翻译成功")
                            val bytes = Base64.decode(pasteImg, Base64.DEFAULT)
                            // 将Base64转Bitmap
                            translatedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(translatedBitmap)
                            showTranslation(1)
                            // Leaving the coroutine here skips the failure steps at its end.
                            return@launch
                        }
                    }
                }
            } catch (e: Exception) {
                // 转入失败处理
                // A request cancelled because the screen is gone is no failure.
                if (e is CancellationException) throw e
            }
            // 失败处理
            translatedBitmap = null
            // Clearing both values turns off the image toggle until a later request succeeds.
            pasteImg = ""
            showEmptyTextDialog()
        }
    }

    // 空文本提示弹窗
    private fun showEmptyTextDialog() {
        // Built once and reused. Its confirm finishes the screen, so every failure path ends with
        // leaving the screen after the user confirms.
        if (emptyTextDialog == null) {
            emptyTextDialog = ConfirmDialog(
                this@ImageTranslateActivity, "", "没有检测到您要翻译的文字，请确认" + "拍摄文字清晰，语言方向正确", false
            )
        }
        with(emptyTextDialog!!) {
            show()
            setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    finish()
                }
            })
        }
    }

    // 构建文件参数体
    fun buildFilePart(file: File, name: String): MultipartBody.Part {
        val requestFile = RequestBody.create("File".toMediaTypeOrNull(), file)
        // The part is sent under the given form name, and the file's own name is used as the
        // upload filename.
        return MultipartBody.Part.createFormData(name, file.name, requestFile)
    }

    override fun onDestroy() {
        // Disposing the countdown keeps its completion from touching views after the screen is
        // destroyed.
        super.onDestroy()
        // 清理倒计时任务
        disposable?.dispose()
    }
}
