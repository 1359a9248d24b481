/*
 * Runs a back-camera screen with a live preview, then starts ImageTranslateActivity with either a
 * new capture or a photo picked from the gallery, together with the chosen language pair. initView
 * starts the camera and wires the buttons. startCamera gets the ProcessCameraProvider
 * asynchronously, and onCameraProviderReady binds the preview, capture and analysis use cases to
 * this activity's lifecycle. onPause unbinds them and sets pendingCameraResume so onResume can
 * rebind. A permission request first goes through a one-time explanation dialog, remembered by a
 * stored flag, then through RxPermissions, with a settings dialog on denial. Both the album result
 * (request 700) and a saved capture end in launchTranslation, which forwards the language fields
 * set by the picker.
 */
package com.dalnotra.uilla.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.qs.camera.shaoguang.R
import com.dalnotra.uilla.sssf.BaseActivity
import app.location.util.ClickHelper
import app.location.util.OcrTokenHelper
import app.location.util.FileUtil
import app.location.util.PermissionUtils
import app.location.util.SpHelper
import app.location.util.StatusBarHelper
import app.widget.dialog.ConfirmDialog
import app.widget.dialog.PermissionDialog
import app.widget.dialog.TipDialog
import com.dalnotra.uilla.ocr.PhotoSelectActivity
import com.data.model.Photo
import com.galtadex.gridview.ThirdsGridView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

class CameraTranslateActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_camera_translate
    }

    /**
     * A single-thread executor shared by the image analyzer and the capture callbacks. It is
     * created in initView before startCamera runs and shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set only when onPause actually unbound a provider. onResume rebinds only in that case, so
     * the first resume after creation does not start the camera a second time.
     */
    private var pendingCameraResume = false
    /**
     * One dialog serves both the camera and the album explanations; each flow replaces its confirm
     * listener before showing it.
     */
    private var transDialog: PermissionDialog? = null
    private var permissionDialog: TipDialog? = null
    private var languagePicker: LanguagePickerDialog? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var previewUseCase: Preview? = null
    /**
     * Stays null until the provider is ready, and takePhoto returns early while it is null. The
     * flash toggle pushes its new mode into it when it exists.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * These defaults are forwarded until the picker reports a choice; the two Text fields are
     * display labels sent along with the codes.
     */
    private var fromLang: String = "auto"
    private var toLang: String = "en"
    private var fromLangText: String = "自动检测"
    private var toLangText: String = "英语"

    val cameraPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)
    private val storagePermissions: Array<String> =
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * The observer runs on every assignment, even when the value is unchanged, and only swaps the
     * icon; the live capture use case must be updated separately.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_flash_on else R.mipmap.ic_flash_off)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Title bar
        StatusBarHelper.setTopPadding(this, findViewById<View>(R.id.ly_top_title))
        OcrTokenHelper.initialize(this, null, 0, null)

        // Init camera executor & default flash
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Reassigning the default triggers the observer, so the icon matches the mode from the
        // start.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // The camera starts here without a permission check; permission is checked only when the
        // shutter is tapped.
        startCamera()

        // Back
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // Grid toggle
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        // The button's isSelected flag holds the grid state and is read before it is flipped. An
        // unselected button shows the grid with the on icon, then becomes selected.
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            if (findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_grid_off)
                findViewById<ThirdsGridView>(R.id.gridview).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_grid_on)
                findViewById<ThirdsGridView>(R.id.gridview).visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = !findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
        }

        // Flash toggle
        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            // Alternates between ON and OFF. The next line applies the mode to the current capture
            // use case, and startCamera reads flashMode again whenever it rebuilds.
            flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                ImageCapture.FLASH_MODE_ON
            } else {
                ImageCapture.FLASH_MODE_OFF
            }
            imageCapture?.flashMode = flashMode
        }

        // Album translate
        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.album_button), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // With storage already granted, the picker opens directly under request code 700;
                // otherwise the explanation or settings flow runs.
                if (PermissionUtils.hasPermissions(storagePermissions, this@CameraTranslateActivity)) {
                    startActivityForResult(Intent(this@CameraTranslateActivity, PhotoSelectActivity::class.java).putExtra("contentType", 6), 700)
                } else {
                    openAlbumTranslation()
                }
            }
        })

        // Take photo translate
        ClickHelper.bindDebouncedClick(findViewById<ImageView>(R.id.take_photo_button), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // Only the camera permission is checked. Without it, a tap goes to
                // openCameraTranslation instead of capturing.
                if (ContextCompat.checkSelfPermission(this@CameraTranslateActivity, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    takePhoto()
                } else {
                    openCameraTranslation()
                }
            }
        })

        // Language picker
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.ly_translation), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // The dialog is created once and reused; every open installs a fresh listener,
                // which replaces the earlier one.
                if (languagePicker == null) {
                    languagePicker = LanguagePickerDialog(this@CameraTranslateActivity)
                }
                languagePicker!!.showWithBackStack(supportFragmentManager)
                languagePicker!!.setOnLanguageSelectedListener(object : LanguagePickerDialog.OnLanguageSelectedListener {
                    // Both the codes and the labels are stored, because launchTranslation forwards
                    // all four.
                    override fun onLanguageSelected(from: String, to: String, fromTxt: String, toTxt: String) {
                        fromLang = from
                        toLang = to
                        fromLangText = fromTxt
                        toLangText = toTxt
                        findViewById<TextView>(R.id.tv_form).text = fromTxt
                        findViewById<TextView>(R.id.tv_to).text = toTxt
                    }
                })
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 701 with data is accepted. The first path in the Photo extra is used,
        // and a missing path stops in launchTranslation.
        if (requestCode == 700 && resultCode == 701 && data != null) {
            val path = data.getParcelableExtra<Photo>("photos")?.paths?.firstOrNull()
            launchTranslation(path)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onPause() {
        super.onPause()
        // A local copy lets the null check hold. If no provider was ever obtained, nothing is
        // unbound and the resume flag stays false.
        val provider = cameraProvider
        if (provider != null) {
            pendingCameraResume = true
            provider.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds every use case, so the current flashMode is picked up.
        if (pendingCameraResume) {
            startCamera()
            pendingCameraResume = false
        }
    }

    override fun onStop() {
        super.onStop()
    }


    override fun initData() {
    }

    /* ----------------------------- Translation flow ----------------------------- */

    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        // requestEach emits one Permission per requested name, so the two storage permissions call
        // the handler twice, and each call may open the picker or a dialog.
        RxPermissions(this)
            .requestEach(*storagePermissions)
            .subscribe { perm -> onStoragePermissionResult(perm) }
    }

    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        RxPermissions(this)
            .requestEach(*cameraPermissions)
            .subscribe { perm -> onCameraPermissionResult(perm) }
    }

    @SuppressLint("CheckResult")
    private fun openCameraTranslation() {
        // On first use an explanation dialog appears, and confirming stores the flag before
        // requesting, so it never shows again even if the user then denies. Later, a granted
        // permission rebinds the camera; otherwise the settings dialog of type 1 appears.
        if (!SpHelper.getBoolean("istransCamera")) {
            if (transDialog == null) {
                transDialog = PermissionDialog(this)
            }
            transDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    SpHelper.put("istransCamera", true)
                    requestCameraPermission()
                }
            })
            transDialog!!.show()
            // The mode is set after show; 1 marks the camera flow and 0 the album flow.
            transDialog!!.setMode(1)
        } else {
            if (PermissionUtils.hasPermissions(cameraPermissions, this)) {
                startCamera()
            } else {
                showPermissionDialog(1)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun openAlbumTranslation() {
        // Same pattern as the camera flow, with its own stored flag and mode 0.
        if (!SpHelper.getBoolean("istransAlbum")) {
            if (transDialog == null) {
                transDialog = PermissionDialog(this)
            }
            transDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    SpHelper.put("istransAlbum", true)
                    requestStoragePermission()
                }
            })
            transDialog!!.show()
            transDialog!!.setMode(0)
        } else {
            if (PermissionUtils.hasPermissions(storagePermissions, this)) {
                startActivityForResult(Intent(this, PhotoSelectActivity::class.java).putExtra("contentType", 6), 700)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    private fun launchTranslation(imagePath: String?) {
        // A null or empty path returns without any feedback.
        if (imagePath.isNullOrEmpty()) return
        startActivityForResult(
            Intent(this, ImageTranslateActivity::class.java)
                .putExtra("photos", imagePath)
                .putExtra("from", fromLang)
                .putExtra("to", toLang)
                .putExtra("fromTxt", fromLangText)
                .putExtra("toTxt", toLangText),
            998
        )
    }

    /* ----------------------------- Camera (CameraX) ----------------------------- */

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() = ProcessCameraProvider.getInstance(this).let { future ->
        future.addListener({
            // The listener runs on the main executor, so the view lookups and the binding happen
            // on the UI thread.
            onCameraProviderReady(future)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun onCameraProviderReady(futureProvider: ListenableFuture<ProcessCameraProvider>) {
        try {
            // get() does not wait here, because the listener fires only after completion. On
            // failure a toast appears and cameraProvider keeps its earlier value.
            cameraProvider = futureProvider.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }

        // display is null while the view is not attached; the fallback 0 is the natural rotation.
        val rotation = findViewById<PreviewView>(R.id.camera_view).display?.rotation ?: 0
        // After a successful get, cameraProvider is set, so this throw is reached only if get
        // returned null.
        val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

        // All three use cases ask for the same portrait target of 1080 by 1920.
        previewUseCase = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        val imageAnalyzer = ImageAnalysis.Builder()
            .setTargetResolution(Size(1080, 1920))
            .setTargetRotation(rotation)
            .build()

        // Each frame is closed at once. CameraX delivers no further frames to the analyzer until
        // the current one is closed.
        imageAnalyzer.setAnalyzer(cameraExecutor) { imageProxy ->
            imageProxy.imageInfo.rotationDegrees
            imageProxy.close()
        }

        // Unbinding first lets rebinding from onResume or a permission grant start from an empty
        // set of bound use cases.
        provider.unbindAll()

        try {
            // The surface provider is attached after binding. Any binding failure is only logged,
            // which leaves the preview blank.
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, previewUseCase, imageCapture, imageAnalyzer)
            previewUseCase?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
        } catch (e: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", e)
        }
    }

    private fun takePhoto() {
        // A tap before the provider is ready is ignored.
        val imageCaptureLocal = imageCapture ?: return

        // Explicitly requests that the saved image not be mirrored.
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }

        // Named by the current milliseconds, so successive shots get distinct files unless two
        // land in the same millisecond.
        val file = FileUtil.createImageFile(this, "${System.currentTimeMillis()}.png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()

        // The callbacks run on cameraExecutor, so onImageSaved switches to the UI thread before
        // starting an activity.
        imageCaptureLocal.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    // A failed capture is only logged, and the user sees nothing.
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        val path = file.absolutePath
                        if (!path.isNullOrEmpty()) {
                            launchTranslation(path)
                        }
                    }
                }
            }
        )
    }

    /* ----------------------------- Permission dialogs ----------------------------- */

    private fun showPermissionDialog(type: Int) {
        // Type 1 is used for the camera and type 2 for storage. Each call builds a new dialog, and
        // the field keeps only the latest one.
        val dialog = TipDialog(this, type)
        permissionDialog = dialog
        dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                PermissionUtils.openAppSettings(this@CameraTranslateActivity)
            }
        })
        dialog.show()
    }

    private fun onStoragePermissionResult(p: Permission) {
        // A denial shows the same settings dialog whether or not a rationale should be shown.
        when {
            p.granted -> startActivityForResult(Intent(this, PhotoSelectActivity::class.java).putExtra("contentType", 6), 700)
            p.shouldShowRequestPermissionRationale -> showPermissionDialog(2)
            else -> showPermissionDialog(2)
        }
    }

    private fun onCameraPermissionResult(p: Permission) {
        when {
            // A granted camera permission rebinds everything through startCamera.
            p.granted -> startCamera()
            p.shouldShowRequestPermissionRationale -> showPermissionDialog(1)
            else -> showPermissionDialog(1)
        }
    }
}
