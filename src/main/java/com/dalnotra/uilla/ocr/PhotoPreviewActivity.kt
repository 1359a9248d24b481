/*
 * Shows the photos passed in the "photos" extra in a ViewPager2 pager, sets up its screen for the
 * given contentType, and lets the user crop, rotate, delete or retake pages before returning a
 * Photo to the caller. The field photo holds the working page paths. When croppedPhoto is set, it
 * receives the same crop, retake and delete edits and is returned instead of photo. The field
 * editablePhoto is a separate copy that the rotate view edits, and it is written back only on
 * confirm. A retake stores the pager index in currentIndex, starts ComicCameraActivity with
 * request code 600, and onActivityResult puts the returned path at that index. For contentType 2,
 * the finish button runs ImageTaskHelper and shows its results in ImageTextFragment.
 */
package com.dalnotra.uilla.ocr

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import com.data.model.Photo
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.model.bean.WordsResultBean
import com.app.ui.base.BaseViewModelActivity

import kotlinx.android.synthetic.main.activity_camera_photos.*

import app.widget.dialog.ConfirmDialog
import app.location.util.FileUtil
import app.file.util.ImageTaskHelper
import app.bindings.getExifRotation
import app.bindings.rotateBitmapOrNull
import app.bindings.rotateBitmapRecycle
import app.bindings.saveBitmapToFile
import app.location.util.ClickHelper
import app.location.util.SpHelper
import app.location.util.StatusBarHelper
import com.bumptech.glide.Glide
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The fields are public because RetakeConfirmListener reads photo, contentType, cardType and
 * imgs_viewpager and writes currentIndex.
 */
class PhotoPreviewActivity : BaseViewModelActivity<CameraViewModel>() {
    //传递的数据类
    var photo : Photo? = null
    // 页码进度弹窗
    var indexFragment : IndexDialogFragment?= null
    /**
     * Built on first use and shared by every handler; which list it shows is switched with setList
     * between photo.paths and editablePhoto.paths.
     */
    private val adapterLazy by lazy {
        PhotoAdapter(this)
    }
    //文字选择弹窗
    var textFragment : ImageTextFragment?= null
    /**
     * One dialog instance is shared by the retake prompt and the exit prompt, so every caller sets
     * its own listener, title and message each time it shows it.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Read from the intent; for contentType 1 it picks the two-image preview, and it is passed on
     * to the camera when retaking.
     */
    var cardType: String? = null
    // 功能类型
    var contentType = 0
    // 是否从编辑页面进入
    var isEdit = false
    // 可编辑的照片副本
    var editablePhoto : Photo? = null
    // 裁切之后的照片
    var croppedPhoto : Photo? = null
    //重拍的页码
    var currentIndex = 0
    //识别后的数据列表
    var wordsResults = mutableListOf<WordsResultBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_camera_photos
    }
    override fun observeViewModel() {
        viewModel.apply { }
    }
    override fun initData() {

    }

    /**
     * Reads the "photos", "contentType", "cardType" and "isEdit" extras, with 0 and false when
     * they are missing. It then builds the screen for contentType and binds every click handler,
     * so all later behaviour depends on the values read here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, rl_top)
        if (intent != null) {
            photo = intent.getParcelableExtra<Photo>("photos")
            contentType = intent.getIntExtra("contentType", 0)
            cardType = intent.getStringExtra("cardType")
            isEdit = intent.getBooleanExtra("isEdit", false)
            if (isEdit) {
                // The delete button is hidden when editing; it stays visible in every other case.
                iv_delete.visibility = View.GONE
            }
        }
        iv_back.setOnClickListener { onBackIconClick(it) }
        // Only these six types get a retake action in the top bar; for any other type, tv_right
        // keeps its text from the layout and has no listener.
        if (contentType == 3 || contentType == 7 || contentType == 8 || contentType == 9 || contentType == 10 || contentType == 2) {
            tv_right.text = "重拍"
            tv_right.setOnClickListener { onRetakeClick(it) }
        }
        // Any contentType outside 0 to 10 leaves the title from the layout.
        when (contentType) {
            0 -> tv_title.text = "文档扫描"
            1 -> tv_title.text = "电子证件"
            2 -> tv_title.text = "文字提取"
            3 -> tv_title.text = "红酒识别"
            4 -> tv_title.text = "二维码扫描"
            5 -> tv_title.text = "格式转换"
            6 -> tv_title.text = "拍照翻译"
            7 -> tv_title.text = "车辆合格证识别"
            8 -> tv_title.text = "地标识别"
            9 -> tv_title.text = "车型识别"
            10 -> tv_title.text = "印章识别"
            else -> {
            }
        }
        // Keeps one page on each side of the visible page alive.
        imgs_viewpager.offscreenPageLimit = 1
        // The adapter is attached only when a photo arrived, and paths must not be null here. For
        // example, three paths give the counter "1/3".
        photo?.let {
            imgs_viewpager.adapter = adapterLazy
            adapterLazy.setList(it.paths)
            tv_photo_number.text = "1/${it.paths!!.size}"
        }
        // This second switch sets up the bottom controls for each type; types 0, 5 and 6 keep the
        // layout defaults.
        when (contentType) {
            1 -> {
                // 证件双拼时复制一份可编辑的照片
                if (cardType.equals("身份证") || cardType.equals("户口本(双拼)") || cardType.equals("卡证(双拼)")) {
                    // The list is copied so that rotations in the rotate view change only
                    // editablePhoto. photo.paths is overwritten only when iv_left_complate confirms.
                    val list = ArrayList<String>()
                    list.addAll(photo!!.paths!!)
                    // Only the path list is new; the other values are taken from photo, with
                    // cardType in place of a null as "".
                    editablePhoto = Photo(list, photo!!.type, photo!!.name, cardType ?: "", 0, photo!!.createTime)
                    // The two preview images are loaded from photo.paths before the pager is
                    // switched to the copy.
                    showEditedPreview()
                    editablePhoto?.let {
                        // From here the pager shows editablePhoto.paths, so the rotate handler,
                        // which indexes that list with currentItem, matches the page on screen.
                        adapterLazy.setList(it.paths)
                    }
                }
            }
            2 -> {
                // contentType 2 shows the rotate-left button and complte_next and hides retake and
                // watermark.
                tv_to_left.visibility = View.VISIBLE
                tv_corp_photo.text = "裁剪图片"
                tv_agin_shoot.visibility = View.GONE
                tv_wate_matermark.visibility = View.GONE
                complte_next.visibility = View.VISIBLE
                complte_dui.visibility = View.GONE
            }
            // These recognition types hide crop, retake, watermark and the finish row, and show
            // only the recognise button.
            3, 7, 8, 9, 10 -> {
                tv_corp_photo.visibility = View.GONE
                tv_agin_shoot.visibility = View.GONE
                tv_wate_matermark.visibility = View.GONE
                ly_complte.visibility = View.GONE
                tv_immediate_verification.visibility = View.VISIBLE
                tv_immediate_verification.text = "立即识别"
            }
            4 -> {
                // The QR text is shown only when qrText is not null; the pager and every editing
                // control are hidden for this type.
                photo?.qrText?.let {
                    tv_qr_text.text = it
                }
                tv_qr_text.visibility = View.VISIBLE
                tv_export.visibility = View.VISIBLE
                tv_copy.visibility = View.VISIBLE
                tv_agin_shoot.visibility = View.GONE
                tv_wate_matermark.visibility = View.GONE
                ly_selector_index.visibility = View.GONE
                fy_imags.visibility = View.GONE
                tv_corp_photo.visibility = View.GONE
                ly_complte.visibility = View.GONE
            }
            else -> {
            }
        }
        // Keeps the page counter and the prev/next arrows in step with the shown page. With three
        // paths, position 0 gives "1/3" with back disabled and next enabled. Position 2 gives
        // "3/3" with next disabled. A single path disables both arrows.
        imgs_viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                photo?.let {
                    val page = position + 1
                    tv_photo_number.text = "$page/${it.paths!!.size}"
                    // 根据页码切换上一页、下一页按钮状态
                    if (it.paths!!.size == 1) {
                        iv_next_photo.isEnabled = false
                        iv_next_photo.setImageResource(R.mipmap.icon_right_disable)
                        iv_back_photo.isEnabled = false
                        iv_back_photo.setImageResource(R.mipmap.icon_left_disable)
                    } else if (page == 1) {
                        iv_back_photo.isEnabled = false
                        iv_back_photo.setImageResource(R.mipmap.icon_left_disable)
                        iv_next_photo.isEnabled = true
                        iv_next_photo.setImageResource(R.mipmap.icon_right_actibe)
                    } else if (page == it.paths!!.size) {
                        iv_next_photo.isEnabled = false
                        iv_next_photo.setImageResource(R.mipmap.icon_right_disable)
                        iv_back_photo.isEnabled = true
                        iv_back_photo.setImageResource(R.mipmap.icon_left_active)
                    } else {
                        iv_next_photo.isEnabled = true
                        iv_next_photo.setImageResource(R.mipmap.icon_right_actibe)
                        iv_back_photo.isEnabled = true
                        iv_back_photo.setImageResource(R.mipmap.icon_left_active)
                    }
                }
            }
        })
        // Each arrow moves the pager by one page, and the page callback above then updates the
        // arrow states.
        iv_back_photo.setOnClickListener { onPrevPhotoClick(it) }
        iv_next_photo.setOnClickListener { onNextPhotoClick(it) }
        iv_delete.setOnClickListener { onDeleteClick(it) }
        // The same retake flow as onRetakeClick, bound through a debounced click. Title and
        // message are set again because the exit dialog may have changed them on the shared
        // instance.
        ClickHelper.bindDebouncedClick(tv_agin_shoot, object : ClickHelper.ClickCallback {
            override fun onClick() {
                if (confirmDialog == null) {
                    confirmDialog = ConfirmDialog(
                        this@PhotoPreviewActivity,
                        "重拍替换",
                        "重拍替换将删除当前图片，确定重拍吗？"
                    )
                }
                confirmDialog!!.run {
                    setOnConfirmListener(RetakeConfirmListener(this@PhotoPreviewActivity))
                    show()
                    title = "重拍替换"
                    message = "重拍替换将删除当前图片，确定重拍吗？"
                }
            }
        })
        // Nothing is copied, and no toast appears, when there is no photo or its qrText is null.
        ClickHelper.bindDebouncedClick(tv_copy, object : ClickHelper.ClickCallback {
            override fun onClick() {
                // 复制二维码内容
                photo?.let {
                    val text = it.qrText
                    if (text != null) {
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("Label", text))
                        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        ClickHelper.bindDebouncedClick(tv_corp_photo, object : ClickHelper.ClickCallback {
            override fun onClick() {
                setCropVisible(true)
            }
        })
        ClickHelper.bindDebouncedClick(iv_corp_colse, object : ClickHelper.ClickCallback {
            override fun onClick() {
                setCropVisible(false)
            }
        })
        // Crops the area of the overlay frame and saves it as a PNG named after the current time
        // in milliseconds. The new path replaces the current page in photo, and in croppedPhoto
        // when it is set. Only that page is rebound. If saving fails, no path changes, but crop
        // mode still closes.
        ClickHelper.bindDebouncedClick(iv_corp_complate, object : ClickHelper.ClickCallback {
            override fun onClick() {
                // 保存裁切结果并替换当前页
                val frameRect = overlay_view.frameRect
                val bitmap = crop_view.crop(frameRect)
                val file = FileUtil.createImageFile(this@PhotoPreviewActivity, "${System.currentTimeMillis()}.png")
                if (saveBitmapToFile(bitmap, file)) {
                    bitmap.recycle()
                    if (croppedPhoto != null) {
                        croppedPhoto!!.paths!![imgs_viewpager.currentItem] = file.absolutePath
                    }
                    photo!!.paths!![imgs_viewpager.currentItem] = file.absolutePath
                    adapterLazy.notifyItemChanged(imgs_viewpager.currentItem)
                }
                setCropVisible(false)
            }
        })
        // Turns the current page by -90 and stores the result as a new file, replacing only
        // photo.paths at that index; croppedPhoto, if set, keeps its earlier path for this page.
        ClickHelper.bindDebouncedClick(tv_to_left, object : ClickHelper.ClickCallback {
            override fun onClick() {
                // 当前页向左旋转90度
                if (photo != null) {
                    if (photo!!.paths!!.size > 0) {
                        val options = BitmapFactory.Options()
                        var bitmap: Bitmap? = BitmapFactory.decodeFile(photo!!.paths!![imgs_viewpager.currentItem], options)
                        // The EXIF rotation is applied to the pixels first, so the turn starts
                        // from the image as it is displayed. For example, EXIF 90 gives a turn of
                        // 90 and then -90, leaving pixels in raw orientation, which is 90 to the
                        // left of the earlier display.
                        val degree = getExifRotation(photo!!.paths!![imgs_viewpager.currentItem])
                        if (degree != 0) {
                            bitmap = rotateBitmapOrNull(bitmap, degree)
                        }
                        if (bitmap != null) {
                            val rotated: Bitmap? = rotateBitmapRecycle(-90, bitmap)
                            if (rotated != null) {
                                val file = FileUtil.createImageFile(this@PhotoPreviewActivity, "${System.currentTimeMillis()}.png")
                                if (saveBitmapToFile(rotated, file)) {
                                    rotated.recycle()
                                    photo!!.paths!![imgs_viewpager.currentItem] = file.absolutePath
                                    adapterLazy.notifyItemChanged(imgs_viewpager.currentItem)
                                }
                            }
                        }
                    }
                }
            }
        })
        // Refreshes editablePhoto from the newest state, croppedPhoto if set and otherwise photo,
        // before opening the rotate view. Any earlier unconfirmed rotations in the copy are
        // therefore dropped.
        ClickHelper.bindDebouncedClick(tv_to_left_one, object : ClickHelper.ClickCallback {
            override fun onClick() {
                // 进入旋转页面前复制一份当前图片
                if (croppedPhoto != null) {
                    val list = ArrayList<String>()
                    list.addAll(croppedPhoto!!.paths!!)
                    // editablePhoto is set only for contentType 1 with a two-sided card type, so
                    // this handler assumes that path was taken.
                    editablePhoto!!.paths = list
                } else {
                    val list = ArrayList<String>()
                    list.addAll(photo!!.paths!!)
                    editablePhoto!!.paths = list
                }
                adapterLazy.setList(editablePhoto!!.paths)
                showRotateView()
            }
        })
        // Closing the rotate view writes nothing back; the copy is overwritten the next time the
        // rotate view is opened.
        ClickHelper.bindDebouncedClick(iv_left_colse, object : ClickHelper.ClickCallback {
            override fun onClick() {
                showResultView()
            }
        })
        // Confirms the rotations: editablePhoto's paths are copied into croppedPhoto if set,
        // otherwise into photo. The two previews are then reloaded from the first two entries, and
        // iv_two is hidden when there is only one.
        ClickHelper.bindDebouncedClick(iv_left_complate, object : ClickHelper.ClickCallback {
            override fun onClick() {
                // 保存旋转结果并展示两图
                if (croppedPhoto != null) {
                    // A fresh list is used so that later rotations in editablePhoto do not reach
                    // the confirmed paths.
                    val list = ArrayList<String>()
                    list.addAll(editablePhoto!!.paths!!)
                    croppedPhoto!!.paths = list
                    Glide.with(this@PhotoPreviewActivity)
                        .load(croppedPhoto!!.paths!!.get(0))
                        .into(iv_one)
                    if (croppedPhoto!!.paths!!.size >= 2) {
                        Glide.with(this@PhotoPreviewActivity)
                            .load(croppedPhoto!!.paths!!.get(1))
                            .into(iv_two)
                    } else {
                        iv_two.visibility = View.GONE
                    }
                } else {
                    val list = ArrayList<String>()
                    list.addAll(editablePhoto!!.paths!!)
                    photo!!.paths = list
                    Glide.with(this@PhotoPreviewActivity)
                        .load(photo!!.paths!!.get(0))
                        .into(iv_one)
                    if (photo!!.paths!!.size >= 2) {
                        Glide.with(this@PhotoPreviewActivity)
                            .load(photo!!.paths!!.get(1))
                            .into(iv_two)
                    } else {
                        iv_two.visibility = View.GONE
                    }
                }
                showResultView()
            }
        })
        // The same decode, EXIF correction, -90 turn and save steps as tv_to_left. The target is
        // editablePhoto at the current page, which is the list the pager shows in the rotate view,
        // and then all pages are rebound.
        ClickHelper.bindDebouncedClick(tv_to_left_one_action, object : ClickHelper.ClickCallback {
            override fun onClick() {
                // 旋转页面中当前页向左旋转90度
                if (editablePhoto != null) {
                    if (editablePhoto!!.paths!!.size > 0) {
                        val options = BitmapFactory.Options()
                        var bitmap: Bitmap? = BitmapFactory.decodeFile(editablePhoto!!.paths!![imgs_viewpager.currentItem], options)
                        val degree = getExifRotation(editablePhoto!!.paths!![imgs_viewpager.currentItem])
                        if (degree != 0) {
                            bitmap = rotateBitmapOrNull(bitmap, degree)
                        }
                        if (bitmap != null) {
                            val rotated: Bitmap? = rotateBitmapRecycle(-90, bitmap)
                            if (rotated != null) {
                                val file = FileUtil.createImageFile(this@PhotoPreviewActivity, "${System.currentTimeMillis()}.png")
                                if (saveBitmapToFile(rotated, file)) {
                                    rotated.recycle()
                                    editablePhoto!!.paths!![imgs_viewpager.currentItem] = file.absolutePath
                                    adapterLazy.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        })
        // For types 0, 1 and 4, the result intent carries croppedPhoto when set, otherwise photo,
        // with result code 1009 when isEdit and 999 otherwise. Type 2 starts text recognition.
        // Every other type does nothing here.
        ClickHelper.bindDebouncedClick(ly_complte, object : ClickHelper.ClickCallback {
            override fun onClick() {
                when (contentType) {
                    0, 1, 4 -> {
                        val intent = Intent()
                        if (croppedPhoto != null) {
                            intent.putExtra("photos", croppedPhoto)
                        } else {
                            intent.putExtra("photos", photo)
                        }
                        if (isEdit) {
                            setResult(1009, intent)
                        } else {
                            setResult(999, intent)
                        }
                        finish()
                    }
                    2 -> {
                        if (indexFragment == null) {
                            indexFragment = IndexDialogFragment(this@PhotoPreviewActivity)
                        }
                        // The progress starts at 0 of photo.paths.size. Each callback raises the
                        // index, so after the first result the dialog shows 1 of n and the text
                        // dialog opens.
                        indexFragment!!.showSafely(supportFragmentManager)
                        var index = 0
                        updateProgress(index)
                        // Each callback advances the progress index by one and replaces
                        // wordsResults before the text dialog is shown.
                        ImageTaskHelper.start(this@PhotoPreviewActivity, null, 2) { results ->
                            index++
                            updateProgress(index)
                            wordsResults = results
                            showTextFragment(index)
                        }
                    }
                }
            }
        })
    }

    /**
     * The back icon asks for confirmation before finishing.
     */
    private fun onBackIconClick(view: View) {
        showExitDialog()
    }

    /**
     * Uses the shared dialog with a new RetakeConfirmListener, which reads the pager index only
     * when the user confirms.
     */
    private fun onRetakeClick(view: View) {
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog(
                this,
                "重拍替换",
                "重拍替换将删除当前图片，确定重拍吗？"
            )
        }
        confirmDialog!!.run {
            setOnConfirmListener(RetakeConfirmListener(this@PhotoPreviewActivity))
            show()
            title = "重拍替换"
            message = "重拍替换将删除当前图片，确定重拍吗？"
        }
    }

    private fun onNextPhotoClick(view: View) {
        imgs_viewpager.currentItem = imgs_viewpager.currentItem + 1

    }

    private fun onPrevPhotoClick(view: View) {
        imgs_viewpager.currentItem = imgs_viewpager.currentItem - 1
    }

    /**
     * Removes the current page from photo and the same index from editablePhoto and croppedPhoto
     * when they hold it. The activity closes when no page is left. An index outside photo.paths
     * does nothing.
     */
    private fun onDeleteClick(view: View) {
        // 如果photo不为空才可以操作
        if (photo==null){
            return
        }
        // 如果有当前页就删除，删除完如果为零就关闭本页面
        if (photo!!.paths!!.getOrNull(imgs_viewpager.currentItem)!=null){
            photo!!.paths!!.removeAt(imgs_viewpager.currentItem)
            // 编辑之后的数据也要一起删除
            if (editablePhoto!=null){
                if (editablePhoto!!.paths!!.getOrNull(imgs_viewpager.currentItem)!=null){
                    editablePhoto!!.paths!!.removeAt(imgs_viewpager.currentItem)
                }
            }
            // 裁切之后的数据列表也要删除
            if (croppedPhoto!=null){
                if (croppedPhoto!!.paths!!.getOrNull(imgs_viewpager.currentItem)!=null){
                    croppedPhoto!!.paths!!.removeAt(imgs_viewpager.currentItem)
                }
            }
            adapterLazy.notifyDataSetChanged()
            if (photo!!.paths!!.size==0){
                tv_photo_number.setText("${0}/${0}")
                finish()
            }else{
                // 改页码，上方显示更改，两图设置也要更改
                tv_photo_number.setText("${minOf(imgs_viewpager.currentItem, photo!!.paths!!.size - 1) + 1}/${photo!!.paths!!.size}")
                // 重新加载两图
                photo!!.paths!!.forEachIndexed { index, s ->
                    if (index==0){
                        Glide.with(this).load(photo!!.paths!!.get(index)).into(iv_one)
                    }else{
                        Glide.with(this).load(photo!!.paths!!.get(index)).into(iv_two)
                    }
                }
                if (photo!!.paths!!.size < 2) iv_two.visibility = View.GONE
            }
        }

    }


    /**
     * Request 600 with result 601 replaces a retaken page; request 777 with 778 or 779 finishes
     * with result 999. Any exception raised in here is caught and dropped.
     */
    @Suppress("DEPRECATION")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // 重拍返回，替换当前页的图片
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val newPhoto = data.getParcelableExtra<Photo>("photos")
                if (newPhoto?.paths != null) {
                    if (newPhoto.paths!!.size > 0) {
                        val current = photo
                        if (current != null) {
                            // Only the first returned path is used. For example, currentIndex 1
                            // and returned paths ["a", "b"] set photo.paths[1] to "a".
                            current.paths!![currentIndex] = newPhoto.paths!![0]
                            if (croppedPhoto != null) {
                                croppedPhoto!!.paths!![currentIndex] = newPhoto.paths!![0]
                            }
                            // currentIndex was stored by RetakeConfirmListener before the camera
                            // opened, so the page that is replaced is the one on screen at that
                            // moment.
                            adapterLazy.notifyItemChanged(currentIndex)
                        }
                    }
                }
            }

            if (requestCode == 777 && resultCode == 778) {
                onPhotosChanged()
                setResult(999)
                finish()
            }

            if (requestCode == 777 && resultCode == 779) {
                setResult(999)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * System back also goes through the confirm dialog, so the activity closes only on confirm.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * 展示结果两图
     */
    public fun showResultView() {
        // Switches to the two-image result: hides the pager, the rotate bar and the page selector,
        // and shows the bottom bar.
        fy_imags.visibility = View.GONE
        nv_img_two.visibility = View.VISIBLE
        ry_to_left.visibility = View.GONE
        ly_buttom.visibility = View.VISIBLE
        ly_selector_index.visibility = View.GONE
    }


    /**
     * 展示裁切状态
     */
    public fun setCropVisible(show: Boolean) {
        // Showing crop mode hides the pager, selector and bottom bar and loads the current page,
        // taken from croppedPhoto when set, into crop_view. No image is loaded when the index is
        // outside the list. Hiding restores those views and clears crop_view with a null path.
        if (show) {
            // 把其他页面隐藏
            fy_imags.visibility = View.GONE
            ly_selector_index.visibility = View.GONE
            ly_buttom.visibility = View.GONE
            // 展示裁切页面
            fl_crop.visibility = View.VISIBLE
            ry_corp.visibility = View.VISIBLE
            // 加载图片
            if (croppedPhoto == null) {
                if (photo!!.paths!!.getOrNull(imgs_viewpager.currentItem) != null) {
                    crop_view.setFilePath(photo!!.paths!!.get(imgs_viewpager.currentItem))
                }
            } else {
                if (croppedPhoto!!.paths!!.getOrNull(imgs_viewpager.currentItem) != null) {
                    crop_view.setFilePath(croppedPhoto!!.paths!!.get(imgs_viewpager.currentItem))
                }
            }

        } else {
            // 把其他页面开启
            fy_imags.visibility = View.VISIBLE
            ly_selector_index.visibility = View.VISIBLE
            ly_buttom.visibility = View.VISIBLE
            // 隐藏裁切页面
            fl_crop.visibility = View.GONE
            ry_corp.visibility = View.GONE
            // 重置裁切框
            crop_view.setFilePath(null)
        }
    }

    /**
     * 展示两图
     */
    public fun showEditedPreview() {
        // 直接展示两图，其他全部隐藏
        nv_img_two.visibility = View.VISIBLE
        // Needs photo with at least one path, because get(0) is called without a check; the second
        // image loads only when there are two or more.
        fy_imags.visibility = View.GONE
        Glide.with(this)
            .load(photo!!.paths!!.get(0))
            .into(iv_one);
        if (photo!!.paths!!.size >= 2) {
            Glide.with(this)
                .load(photo!!.paths!!.get(1))
                .into(iv_two);
        }
        tv_corp_photo.visibility = View.GONE
        tv_agin_shoot.visibility = View.GONE
        tv_to_left_one.visibility = View.VISIBLE
        ly_selector_index.visibility = View.GONE
    }

    /**
     * 展示旋转页面
     */
    public fun showRotateView() {
        // The rotate view brings back the pager and page selector and hides the result images and
        // bottom bar.
        fy_imags.visibility = View.VISIBLE
        nv_img_two.visibility = View.GONE
        ry_to_left.visibility = View.VISIBLE
        ly_buttom.visibility = View.GONE
        ly_selector_index.visibility = View.VISIBLE
    }


    /**
     * 返回确认弹窗
     */
    public fun showExitDialog() {
        // The confirm listener only finishes and never calls setResult, so the caller gets the
        // Activity default result unless an earlier setResult call exists.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog(
                this,
                "提示",
                "返回将放弃已拍摄页面，确认返回吗？"
            )
        }
        confirmDialog!!.run {
            setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    this@PhotoPreviewActivity.finish()
                }
            })
            show()
            title = "提示"
            message = "返回将放弃已拍摄页面，确认返回吗？"
        }
    }

    /**
     * 更新页码弹窗的进度
     */
    public fun updateProgress(index:Int) {
        // Updates only while the dialog is showing; the total is photo.paths.size, so with four
        // paths and index 2 it shows 2 of 4.
        if (indexFragment != null && indexFragment!!.dialog != null && indexFragment!!.dialog!!.isShowing) {
            indexFragment!!.setIndex(index, photo!!.paths!!.size)
        }
    }

    fun onPhotosChanged(){
    }


    /**
     * The view model comes from Koin through getViewModel.
     */
    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }



    /**
     * 弹窗选择文字
     */
    public fun showTextFragment(index:Int) {
        // The fragment is created once with wordsResults and shown on each call, and its listener
        // is replaced each time. Action 0 asks to exit and 1 finishes. Action 3 goes to the
        // previous page, while 7 to 10 go to the next. Any other action is ignored.
        if (textFragment == null) {
            textFragment = ImageTextFragment(this,wordsResults)
        }
        textFragment!!.showSafely(supportFragmentManager)
        textFragment!!.listener = object : ImageTextFragment.OnActionListener {
            override fun onActionSelected(actionType: Int) {
                when (actionType) {
                    0 -> showExitDialog()
                    1 ->{
                        photo?.let {
                            // Action 1 does nothing without a photo. Otherwise it shows the index
                            // dialog, then returns the photos with result 1009 when isEdit, or
                            // just finishes.
                            if (indexFragment==null){
                                indexFragment = IndexDialogFragment(this@PhotoPreviewActivity)
                            }
                            indexFragment!!.showSafely(supportFragmentManager)
                            // 从编辑页面进入时带结果返回
                            if (isEdit){
                                indexFragment?.dismiss()
                                SpHelper.put("isrefresh", true) // 让前一页刷新
                                val intent = Intent()
                                if (croppedPhoto!=null){
                                    intent.putExtra("photos", croppedPhoto)
                                }else{
                                    intent.putExtra("photos", photo)
                                }
                                setResult(1009, intent)
                                finish();
                            }else{
                                finish()
                            }
                        }
                    }
                    3 -> {
                        //点击上一页
                        imgs_viewpager.setCurrentItem(imgs_viewpager.currentItem -1)

                    }
                    7, 8, 9, 10 -> {
                        // 点击下一页
                        imgs_viewpager.setCurrentItem(imgs_viewpager.currentItem +1)
                    }
                    else -> {

                    }
                }
            }
        }
    }





}
/**
 * Runs when the user confirms a retake. It records the shown pager index, but only when there is a
 * photo, and starts ComicCameraActivity with request code 600. The activity's onActivityResult
 * expects result 601 and a "photos" extra back.
 */
class RetakeConfirmListener(val activity: PhotoPreviewActivity) : ConfirmDialog.OnConfirmListener {
    override fun onConfirm() {
        // 记下当前页码，打开相机重拍
        if (activity.photo != null) {
            activity.currentIndex = activity.imgs_viewpager.currentItem
        }
        val intent = Intent(activity, ComicCameraActivity::class.java)
        // The camera gets the same contentType and cardType, with "isagin" and "isSelectorqNumber"
        // both set to 1.
        intent.putExtra("contentType", activity.contentType).putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", 1)
            .putExtra("cardType", activity.cardType)
        activity.startActivityForResult(intent, 600)
    }
}
