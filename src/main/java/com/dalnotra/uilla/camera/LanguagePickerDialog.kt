/*
 * Shows two wheels for picking a source and a target language and reports the choice to a
 * listener. When the content view exists, setupViews fills both wheels from one list, records each
 * wheel's selection in fromIndex and toIndex, and wires the buttons. Confirm reads the item at
 * each index, calls the listener if one is set, and closes; cancel and the down arrow only close.
 * Found views are kept in pickerViewCache, which is emptied when the view is destroyed.
 */
package com.dalnotra.uilla.camera

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.mmll.ddddee.LanguageItem
import com.qs.camera.shaoguang.R

class LanguagePickerDialog(mContext: FragmentActivity? = null) : DefaultDialogFragment() {
    var fromItems = mutableListOf<LanguageItem>()
        private set
    var toItems = mutableListOf<LanguageItem>()
        private set
    /**
     * These defaults stay until a wheel reports a selection. From index 1 is the entry whose
     * content is "auto". That entry is removed from toItems, so to index 1 is the "en" entry.
     */
    var fromIndex = 1
        private set
    var toIndex = 1
        private set
    private var listener: OnLanguageSelectedListener? = null
    val pickerViewCache = mutableMapOf<Int, View>()

    /**
     * Only non-null lookups are stored, so an id missing from the layout is searched again on each
     * call. Before the view exists or after it is destroyed this returns null, and the callers' !!
     * then throws. A wrong T fails with a ClassCastException at the caller.
     */
    private fun <T : View> findViewCached(id: Int): T? {
        var cached = pickerViewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id)
            if (cached != null) {
                pickerViewCache[id] = cached
            }
        }
        @Suppress("UNCHECKED_CAST")
        return cached as T?
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_input
    }

    /**
     * The first and last entries are blank, with empty label and content. Index 1 holds the "auto"
     * entry.
     */
    fun buildLanguageList(): List<LanguageItem> =
        listOf(
            LanguageItem("", ""),
            LanguageItem("自动检测", "auto"),
            LanguageItem("英语", "en"),
            LanguageItem("中文", "zh"),
            LanguageItem("日语", "jp"),
            LanguageItem("韩语", "kor"),
            LanguageItem("葡萄牙语", "pt"),
            LanguageItem("法语", "fra"),
            LanguageItem("德语", "de"),
            LanguageItem("意大利语", "it"),
            LanguageItem("西班牙", "spa"),
            LanguageItem("俄语", "ru"),
            LanguageItem("荷兰语", "nl"),
            LanguageItem("马来语", "may"),
            LanguageItem("瑞典语", "swe"),
            LanguageItem("印尼语", "id"),
            LanguageItem("波兰语", "pl"),
            LanguageItem("罗马尼亚语", "rom"),
            LanguageItem("土耳其语", "tr"),
            LanguageItem("希腊语", "el"),
            LanguageItem("匈牙利语", "hu"),
            LanguageItem("", "")
        )

    override fun onContentViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(contentView, savedInstanceState)
        setupViews()
    }

    fun setupViews() {
        // The lists are new on each call, so a re-created view does not append the languages
        // twice.
        fromItems = mutableListOf()
        toItems = mutableListOf()
        val fullList = buildLanguageList()

        findViewCached<WheelView>(R.id.ry_form)!!.apply {
            selectedTextColor = resources.getColor(com.baidu.ocr.ui.R.color.colorAccent)
            fromItems.addAll(fullList)
            setItems(fromItems)
        }

        findViewCached<WheelView>(R.id.ry_to)!!.apply {
            selectedTextColor = resources.getColor(com.baidu.ocr.ui.R.color.colorAccent)
            toItems.addAll(fullList)
            // Dropping index 1 removes the "auto" entry from the targets, so toItems has 21
            // entries against 22 in fromItems.
            toItems.removeAt(1)
            setItems(toItems)
        }

        findViewCached<WheelView>(R.id.ry_form)!!.setOnWheelViewListener { selectedIndex, item ->
            fromIndex = selectedIndex
        }
        findViewCached<WheelView>(R.id.ry_to)!!.setOnWheelViewListener { selectedIndex, item ->
            toIndex = selectedIndex
        }

        // 取消
        findViewCached<TextView>(R.id.tv_cancle)!!.setOnClickListener {
            dismiss()
        }
        findViewCached<ImageView>(R.id.iv_down)!!.setOnClickListener {
            dismiss()
        }
        // 确认
        findViewCached<TextView>(R.id.tv_confirm)!!.setOnClickListener {
            listener?.apply {
                // return@apply only leaves the listener block; dismiss below still runs.
                if (fromItems.isEmpty() || toItems.isEmpty()) {
                    return@apply
                }
                // The labels of both items fill the first two parameters, and their contents fill
                // the last two.
                onLanguageSelected(
                    fromItems[fromIndex].lable,
                    toItems[toIndex].lable,
                    fromItems[fromIndex].content,
                    toItems[toIndex].content
                )
            }
            dismiss()
        }
    }

    fun setOnLanguageSelectedListener(listener: OnLanguageSelectedListener?) {
        this.listener = listener
    }


    interface OnLanguageSelectedListener {
        fun onLanguageSelected(
            fromCode: String,
            toCode: String,
            fromText: String,
            toText: String
        )
    }

    /**
     * super.onDestroyView already reaches clearViewCache by dynamic dispatch, so this empties
     * pickerViewCache a second time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        pickerViewCache.clear()
    }
}
