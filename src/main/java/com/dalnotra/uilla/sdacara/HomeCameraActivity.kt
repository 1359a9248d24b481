/*
 * Runs a CameraX preview and capture on the chosen lens. Its controls cycle the timer mode, the
 * frame proportion and the lens; changing the proportion or the lens rebinds the camera at once. A
 * capture writes a JPEG to the cache directory on a single-thread executor. PhotoSaver then draws
 * the date label at its dragged position, scaled from preview to photo pixels, saves the result to
 * the gallery, and SaveToAlbumAction runs. Timer shots go through a lazily started coroutine kept
 * in countdown, which the cancel button stops. The companion holds the entry points other classes
 * call.
 */
package com.dalnotra.uilla.sdacara

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.location.util.FileUtil
import app.location.util.PermissionUtils
import app.location.util.StatusBarHelper
import app.widget.dialog.PermissionDialog
import app.widget.dialog.TipDialog
import com.dalnotra.uilla.sssf.BaseActivity
import com.qs.camera.shaoguang.R
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

/**
 * The home camera: takes a picture at once (mode 1) or after a countdown of 3, 5 or 10 seconds,
 * in a 4:3, full or square frame, with the back or the front camera, and saves it to the gallery
 * with the date label where it was dragged to.
 */
class HomeCameraActivity : BaseActivity() {
    /** Where the date label sits on the preview; the saved picture carries it there. */
    class PhotoSaver(private val activity: HomeCameraActivity) {
        /**
         * The label's position in preview pixels, set from outside; save multiplies both values by
         * the photo-to-preview ratio.
         */
        var left = 0
        var top = 0

        fun save(file: File): String? {
            // Decoded bitmaps are immutable, so drawing needs a mutable ARGB_8888 copy. An
            // unreadable file returns null, and nothing is saved.
            val photo = BitmapFactory.decodeFile(file.absolutePath)?.copy(Bitmap.Config.ARGB_8888, true) ?: return null
            val preview = activity.findViewById<View>(R.id.home_camera_previewView)
            // The ratio of photo width to preview width. A 3000-pixel photo over a 1000-pixel
            // preview gives 3, so a label at left 50 lands at x 150. The floor of 1 avoids
            // dividing by zero before layout.
            val scale = photo.width.toFloat() / preview.width.coerceAtLeast(1)
            // 16 dp text, converted to screen pixels and then scaled to photo pixels.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 16 * activity.resources.displayMetrics.density * scale }
            // drawText takes the baseline as y, so adding the text size moves the text down to sit
            // below the label's top edge.
            Canvas(photo).drawText(activity.findViewById<TextView>(R.id.home_camera_watermark).text.toString(), left * scale, top * scale + paint.textSize, paint)
            return FileUtil.saveBitmapToGallery(photo, activity)
        }
    }

    var photoSaver: PhotoSaver? = null
    private var cameraExecutor: ExecutorService? = null
    private var imageCapture: ImageCapture? = null
    /**
     * Only one pending timer job is kept; getCountdownTimer cancels the previous one before
     * storing a new one.
     */
    private var countdown: Job? = null
    /**
     * Seconds of delay, or 1 for an immediate shot; the mode button only ever sets values from
     * MODES.
     */
    private var cameraMode = 1
    /**
     * Uses the same 1, 2 and 3 codes as setScreenHeight.
     */
    private var proportion = 1
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    override fun getLayoutId(): Int = R.layout.activity_home_camera

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById(R.id.home_camera_top))
        photoSaver = PhotoSaver(this)
        initCameraExecutor(this)
        findViewById<TextView>(R.id.home_camera_watermark).text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        val bounds = findViewById<View>(R.id.home_camera_previewView)
        // The Ref.IntRef boxes let the layout listener update values that the drag listener holds
        // by reference, so the label's limits follow the preview's size after every layout.
        val maxWidth = Ref.IntRef()
        val maxHeight = Ref.IntRef()
        bounds.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> maxWidth.element = v.width; maxHeight.element = v.height }
        findViewById<View>(R.id.home_camera_watermark).setOnTouchListener(DragTouchListener(maxWidth, maxHeight, this))
        findViewById<View>(R.id.home_camera_back).setOnClickListener { finish() }
        findViewById<View>(R.id.home_camera_image_take_picture).setOnClickListener { HideOverlayAction(this).invoke() }
        findViewById<View>(R.id.home_camera_gallery).setOnClickListener {
            startActivity(Intent(this, ChoosePictureActivity::class.java).putExtra("type", 1).putExtra("isCameraToGallery", true))
        }
        findViewById<View>(R.id.home_camera_image_cancel).setOnClickListener {
            // Cancelling the job before its countdown ends means takePicture never runs; the
            // controls are then shown again.
            countdown?.cancel()
            countdown = null
            refreshDisplay()
        }
        findViewById<LinearLayout>(R.id.home_camera_left_all).setOnClickListener {
            // Cycles 1 → 3 → 5 → 10 → 1. A mode outside MODES gives index -1 and restarts at 1.
            cameraMode = MODES[(MODES.indexOf(cameraMode) + 1) % MODES.size]
            findViewById<TextView>(R.id.home_camera_mode).text = if (cameraMode == 1) "拍照" else "定时${cameraMode}秒"
        }
        findViewById<TextView>(R.id.home_camera_image_proportion).setOnClickListener {
            // proportion % 3 + 1 cycles 1 → 2 → 3 → 1, after which the camera is rebound.
            setScreenHeight(this, proportion % 3 + 1)
            startCamera()
        }
        findViewById<ImageView>(R.id.home_camera_image_switch).setOnClickListener {
            // The lens is fixed when use cases are bound, so switching it needs a new bind.
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            startCamera()
        }
    }

    override fun initData() {
        // Without camera permission a dialog comes first. Its value-1 listener runs updateCamera,
        // which requests the permission and starts the camera if it is granted.
        if (PermissionUtils.hasPermissions(arrayOf(Manifest.permission.CAMERA), this)) {
            startCamera()
        } else {
            PermissionDialog(this, 1).apply { setOnConfirmListener(CameraConfirmListener(1, this@HomeCameraActivity, cameraMode, true)); show() }
        }
    }

    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            try {
                val provider = future.get()
                val preview = Preview.Builder().build()
                // Each bind creates a new ImageCapture, so settings made on the previous one, such
                // as the target rotation, do not carry over.
                imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
                provider.unbindAll()
                // Selects the camera by the current lensFacing. If no camera faces that way, the
                // bind throws and the catch only logs it.
                provider.bindToLifecycle(this, CameraSelector.Builder().requireLensFacing(lensFacing).build(), preview, imageCapture)
                preview.setSurfaceProvider(findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider)
            } catch (e: Exception) {
                Log.e("HomeCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /** Before each second of the countdown: the picture takes the device's present rotation. */
    fun applyDeviceRotation(second: Int) {
        // Does nothing until the preview is attached to a display.
        findViewById<PreviewView>(R.id.home_camera_previewView).display?.let { imageCapture?.targetRotation = it.rotation }
    }

    private fun takePicture() {
        val capture = imageCapture ?: return
        // The raw shot goes to the cache directory; PhotoSaver makes the gallery copy.
        val file = File(cacheDir, "shot_${System.currentTimeMillis()}.jpg")
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), cameraExecutor!!,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e("HomeCameraActivity", "Photo capture failed: ${exc.message}")
                    // A failed shot shows the controls again on the main thread.
                    runOnUiThread { refreshDisplay() }
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Runs on cameraExecutor. The result of save is not used, so a failed decode
                    // does not stop the album step.
                    photoSaver?.save(file)
                    lifecycleScope.launch { SaveToAlbumAction(this@HomeCameraActivity).run() }
                }
            })
    }

    /** The controls again, after a picture or a cancelled countdown. */
    fun refreshDisplay() {
        // Every listed control becomes visible again, and the cancel button is hidden.
        for (id in intArrayOf(R.id.home_camera_image_proportion, R.id.home_camera_image_switch, R.id.home_camera_left_all,
            R.id.home_camera_image_take_picture, R.id.home_camera_complete_all, R.id.home_camera_tip_continuous)) {
            findViewById<View>(id).visibility = View.VISIBLE
        }
        findViewById<View>(R.id.home_camera_image_cancel).visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor?.shutdown()
    }

    companion object {
        /**
         * Timer modes in cycle order; 1 means no delay.
         */
        private val MODES = intArrayOf(1, 3, 5, 10)

        /** Sets the capture mode and, with [requestPermission], asks for the camera first. */
        fun updateCamera(activity: HomeCameraActivity, mode: Int, requestPermission: Boolean) {
            // Stored before any permission request, so the mode is kept even if the permission is
            // refused.
            activity.cameraMode = mode
            if (!requestPermission) return activity.startCamera()
            // requestEach reports on the camera permission. A refusal shows a tip dialog whose
            // value-0 listener opens the app settings.
            RxPermissions(activity).requestEach(Manifest.permission.CAMERA).subscribe {
                if (it.granted) activity.startCamera()
                else TipDialog(activity, 1).apply { setOnConfirmListener(CameraConfirmListener(0, activity, mode, false)); show() }
            }
        }

        fun getCameraMode(activity: HomeCameraActivity) = activity.cameraMode

        /** Takes the picture with the settings as they are. */
        fun updateCameraConfig(activity: HomeCameraActivity) = activity.takePicture()

        /** The frame's proportion: 1 is 4:3, 2 the full screen, 3 a square. */
        fun setScreenHeight(activity: HomeCameraActivity, proportion: Int) {
            activity.proportion = proportion
            activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = when (proportion) { 1 -> "4:3"; 2 -> "全屏"; else -> "1:1" }
            val frame = activity.findViewById<View>(R.id.home_camera_frame)
            val width = activity.resources.displayMetrics.widthPixels
            frame.layoutParams = (frame.layoutParams as RelativeLayout.LayoutParams).apply {
                // Height follows the screen width: 4:3 gives four thirds of it, so 1080 becomes
                // 1440; a square gives the width itself, and full screen fills the parent. The
                // cast requires the frame to sit in a RelativeLayout.
                height = when (proportion) { 1 -> width * 4 / 3; 3 -> width; else -> RelativeLayout.LayoutParams.MATCH_PARENT }
            }
        }

        /** The countdown of the timer modes, ending in the picture; started by whoever shows it. */
        fun getCountdownTimer(activity: HomeCameraActivity): Job {
            // Any earlier countdown is cancelled so that two timers never both fire.
            activity.countdown?.cancel()
            // LAZY means the job does nothing until the caller starts or joins it.
            // CountDownOnFinish runs first, and the picture is taken when it returns.
            return activity.lifecycleScope.launch(start = CoroutineStart.LAZY) {
                CountDownOnFinish(activity).run()
                activity.takePicture()
            }.also { activity.countdown = it }
        }

        /** A fresh executor for the next capture once the last one has ended. */
        fun initCameraExecutor(activity: HomeCameraActivity) {
            // isShutdown != false holds both when there is no executor yet and when the old one
            // was shut down; a live executor is kept.
            if (activity.cameraExecutor?.isShutdown != false) activity.cameraExecutor = Executors.newSingleThreadExecutor()
        }
    }
}
