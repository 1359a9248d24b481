/*
 * A dialog that shows the entries of wordsList one at a time in an editable field, pages between
 * them, and lets the user copy, share or hide the content panel. onContentViewCreated calls
 * bindViews once the view exists; bindViews fills the field for currentIndex and wires every
 * click. The previous and next handlers move currentIndex, redraw the counter and text, then call
 * updateNavigationButtons. A TextWatcher writes each edit back into the WordsResultBean objects
 * themselves, so whoever passed the list sees the changes. Back, complete and paging are reported
 * to listener as integer codes.
 */
package com.dalnotra.uilla.ocr

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalnotra.uilla.camera.DefaultDialogFragment
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.model.bean.WordsResultBean

import app.location.util.ToastUtil
import app.bindings.feedback.HapticFeedback
import app.ai.core.data.repository.share.text.ShareHelper

/**
 * Covers the Resources.getDrawable(Int) calls in onCheckPhotoClick.
 */
@Suppress("DEPRECATION")
class ImageTextFragment(val activity: Activity? = null, var wordsList: List<WordsResultBean>? = null) :
    DefaultDialogFragment() {

    // Action codes: 0 back, 1 complete, 3 previous page, 4 next page
    interface OnActionListener {
        fun onActionSelected(action: Int)
    }

    /**
     * Receives the action codes; while it is null, completing does nothing.
     */
    var listener: OnActionListener? = null
    /**
     * One-based position shown to the user; list access subtracts one. With three entries at
     * position 2, the counter reads "2/3" and the field shows wordsList[1].
     */
    private var currentIndex: Int = 1


    /**
     * Copies the trimmed field text, including unsaved edits, rather than the stored bean value.
     */
    private  fun copyText(view: View) {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("文字提取", requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()))
        ToastUtil.show("复制成功")
    }

    /**
     * Dismisses only inside the let block, so the dialog stays open when no listener is set.
     */
    private  fun onCompleteClick(view: View) {
        listener?.let {
            it.onActionSelected(1)
            dismiss()
        }
    }

    /**
     * Only reports the action; closing the dialog is left to the listener.
     */
    private  fun onBackClick(view: View) {
        listener?.onActionSelected(0)
    }

    private  fun onPreviousClick(view: View) {

        // Decremented before setText below, because setText fires the TextWatcher, which stores
        // into wordsList[currentIndex - 1]. Moving the index afterwards would write the new page's
        // text into the old entry.
        currentIndex--
        requireView().findViewById<TextView>(R.id.tv_photo_number).setText(currentIndex.toString() + "/" + wordsList!!.size)
        requireView().findViewById<EditText>(R.id.et_content).setText(wordsList!![currentIndex - 1].words)
        // 这里处理上一页的逻辑
        updateNavigationButtons()

        listener?.onActionSelected(3)
    }

    /**
     * Toggles the selected state of tv_check_photo. Selected hides ly_content and gives haptic
     * feedback; unselected shows it again.
     */
    private   fun onCheckPhotoClick(view: View) {
        // 这里处理查看图片的逻辑
        requireView().findViewById<TextView>(R.id.tv_check_photo).setSelected(!requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected)
        if (requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected) {
            requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.icon_hide), null)
            requireView().findViewById<TextView>(R.id.tv_check_photo).setText("隐藏图片")
            requireView().findViewById<LinearLayout>(R.id.ly_content).setVisibility(View.GONE)
            
            HapticFeedback.showFeedback(requireView().findViewById<TextView>(R.id.tv_check_photo))
        } else {
            requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.mipmap.icon_show), null)
            requireView().findViewById<TextView>(R.id.tv_check_photo).setText("校验图片")
            requireView().findViewById<LinearLayout>(R.id.ly_content).setVisibility(View.VISIBLE)
        }


    }

    private  fun onShareClick(view: View) {
        ShareHelper.shareText(requireActivity(),requireView().findViewById<EditText>(R.id.et_content).text.toString().trim())

    }

    /**
     * Mirrors onPreviousClick: the index moves first, so the watcher triggered by setText writes
     * into the entry now shown.
     */
    private  fun onNextClick(view: View) {
        currentIndex++
        requireView().findViewById<TextView>(R.id.tv_photo_number).setText(currentIndex.toString() + "/" + wordsList!!.size)
        requireView().findViewById<EditText>(R.id.et_content).setText(wordsList!![currentIndex - 1].words)
        updateNavigationButtons()
        // 这里处理下一页的逻辑

        listener?.onActionSelected(4)
    }


    /**
     * The let block shows the first entry straight away. The counter and arrows appear only when
     * there is more than one entry.
     */
    @SuppressLint("SuspiciousIndentation")
    fun bindViews() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        wordsList?.let {

                // Runs before the TextWatcher is added at the end, so this first fill is not
                // written back into the bean.
                requireView().findViewById<EditText>(R.id.et_content).setText(it.get(currentIndex - 1).words)


            if (it.size > 1) {
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_photo_number).setText(currentIndex.toString() + "/" + it.size)
                updateNavigationButtons()
            }
            requireView().findViewById<TextView>(R.id.tv_photo_number).setSelected(false)
            requireView().findViewById<TextView>(R.id.tv_check_photo)
                .setOnClickListener { onCheckPhotoClick(it) }
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
                onPreviousClick(it) }
            requireView().findViewById<ImageView>(R.id.iv_next_photo)
                .setOnClickListener { onNextClick(it) }
        }

        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener { copyText(it) }
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener { onShareClick(it) }
        requireView().findViewById<LinearLayout>(R.id.ly_complte)
            .setOnClickListener { onCompleteClick(it) }
        // Registered last, after every programmatic setText in this method has already run.
        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {


            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Trims whitespace when storing, so the bean can differ from what the field shows;
                // copy and share trim the same way.
                wordsList!![currentIndex - 1].words = editable.toString().trim()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_text_extraction
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        bindViews()
    }

    /**
     * The first-entry check comes first, so currentIndex 1 disables back even when it is also the
     * last entry. Each branch sets enabled and icon together, so the arrows never look active
     * while disabled.
     */
    fun updateNavigationButtons() {
        if (currentIndex == 1) {

            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.icon_left_disable)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.icon_right_actibe)
        } else if (currentIndex == wordsList!!.size) {

            // At the last entry the next arrow is disabled, which keeps onNextClick from moving
            // past wordsList.size.
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.icon_left_active)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.icon_right_disable)
        } else {

            // A middle entry, such as 2 of 3, enables both arrows.
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.icon_left_active)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.icon_right_actibe)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
