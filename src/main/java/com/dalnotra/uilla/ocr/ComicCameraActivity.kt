/*
 * Binds the back camera's preview and capture use cases once the camera provider is ready, writes
 * each shot to a new file, and routes the resulting paths through onPictures according to the
 * launch extras. The picker opened by the album button reports under request 700 with result 701.
 * Its paths take the same route, except in page mode, where they join the captured pages and go
 * straight to the preview. Capture callbacks arrive on a single-thread executor, so results move
 * to the UI thread before views change or the screen finishes.
 */
package com.dalnotra.uilla.ocr

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.location.util.FileUtil
import app.location.util.StatusBarHelper
import com.dalnotra.uilla.sssf.BaseActivity
import com.data.model.Photo
import com.qs.camera.shaoguang.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The capture screen. With "isTake" it returns one picture's path ("imageUri"); as the retake
 * ("isagin" 1) it returns 601 with a Photo of one page; with a "contentType" it takes pages and
 * hands them to PhotoPreviewActivity. The album entry's pictures count as its own captures.
 */
class ComicCameraActivity : BaseActivity() {
    /**
     * Null until the provider listener in initData has bound the camera; takePhoto does nothing
     * before then.
     */
    private var imageCapture: ImageCapture? = null
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Launch modes read from the intent. isTake is checked before the retake mode, so it wins when
     * both are set.
     */
    private var isTake = false
    private var isAgain = 0
    private var contentType = 0
    private var cardType: String? = null
    private val pages = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_comic_camera

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById(R.id.rl_top))
        cameraExecutor = Executors.newSingleThreadExecutor()
        isTake = intent.getBooleanExtra("isTake", false)
        isAgain = intent.getIntExtra("isagin", 0)
        contentType = intent.getIntExtra("contentType", 0)
        cardType = intent.getStringExtra("cardType")
        // The done button appears only in page mode, where shots accumulate; the other modes
        // finish on the first picture.
        findViewById<View>(R.id.tv_done).visibility = if (isTake || isAgain == 1) View.GONE else View.VISIBLE
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.take_photo_button).setOnClickListener { takePhoto() }
        // Done with no pages does nothing.
        findViewById<View>(R.id.tv_done).setOnClickListener { if (pages.isNotEmpty()) openPreview(pages) }
        findViewById<View>(R.id.album_button).setOnClickListener {
            startActivityForResult(
                Intent(this, PhotoSelectActivity::class.java).putExtra("contentType", contentType)
                    .putExtra("isagin", isAgain).putExtra("isSelectorqNumber", intent.getIntExtra("isSelectorqNumber", 0))
                    .putExtra("cardType", cardType), 700
            )
        }
    }

    override fun initData() {
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            try {
                val provider = future.get()
                val preview = Preview.Builder().build()
                imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
                // Clears any use cases already bound to this lifecycle before the new pair is
                // bound.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
                preview.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_preview).surfaceProvider)
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePhoto() {
        val capture = imageCapture ?: return
        val file = FileUtil.createImageFile(this, "${System.currentTimeMillis()}.jpg")
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // onImageSaved runs on cameraExecutor, but view updates and finish must run on
                    // the main thread.
                    runOnUiThread { onPictures(listOf(file.absolutePath)) }
                }
            })
    }

    /** New pictures, from the camera or the album. */
    private fun onPictures(paths: List<String>) {
        when {
            isTake -> {
                // Only the first path is returned.
                setResult(RESULT_OK, Intent().putExtra("imageUri", paths[0]))
                finish()
            }
            isAgain == 1 -> {
                // take(1) keeps at most one page in the returned Photo.
                setResult(601, Intent().putExtra("photos", photoOf(paths.take(1))))
                finish()
            }
            else -> {
                pages.addAll(paths)
                // The button shows the running page count; three shots give (3).
                findViewById<TextView>(R.id.tv_done).text = "完成(${pages.size})"
            }
        }
    }

    /**
     * Both name fields get the same label, chosen by contentType. The card type defaults to empty,
     * and the timestamp is the moment the Photo is built.
     */
    private fun photoOf(paths: List<String>) =
        Photo(paths.toMutableList(), typeName(), typeName(), cardType ?: "", 0, System.currentTimeMillis())

    /**
     * Only contentType 2 selects the first label; every other value, the default 0 included,
     * selects the second.
     */
    private fun typeName() = if (contentType == 2) "文字提取" else "拍照"

    private fun openPreview(paths: List<String>) {
        startActivity(
            Intent(this, PhotoPreviewActivity::class.java).putExtra("photos", photoOf(paths))
                .putExtra("contentType", contentType).putExtra("cardType", cardType)
        )
        // The camera closes once the preview starts, so going back from the preview does not
        // return here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 700 && resultCode == 701) {
            val photo = data?.getParcelableExtra<Photo>("photos") ?: return
            val paths = photo.paths ?: return
            // In the single-shot modes the picked paths go through onPictures. In page mode they
            // follow the shots already taken; two shots and three picks give five pages in that
            // order.
            if (isTake || isAgain == 1) onPictures(paths) else openPreview(pages + paths)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the capture thread along with the activity.
        cameraExecutor.shutdown()
    }
}
