/*
 * Two BaseQuickAdapter lists for picking pictures. PictureGridAdapter loads each PictureItem's url
 * with Glide and shows its isChecked as one of two icons, leaving the toggling to whoever handles
 * the child click. CheckedPictureAdapter shows the chosen paths and reports delete taps by
 * position through OnDeleteListener.
 */
package com.dmwlll.aaapptt

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mmll.ddddee.PictureItem
import com.qs.camera.shaoguang.R

/** The puzzle's gallery grid; the check mark (choose_picture_item_check) is a child click. */
class PictureGridAdapter(items: MutableList<PictureItem>, private val type: Int) :
    BaseQuickAdapter<PictureItem, BaseViewHolder>(R.layout.item_choose_picture, items) {
    init {
        // Registering this id sends taps on the check mark to the adapter's child-click listener
        // rather than its item-click listener.
        addChildClickViewIds(R.id.choose_picture_item_check)
    }

    override fun convert(holder: BaseViewHolder, item: PictureItem) {
        holder.setImageResource(R.id.choose_picture_item_check, if (item.isChecked) R.mipmap.iv_select_all else R.mipmap.no_select)
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.choose_picture_item_image))
    }
}

/** The strip of chosen pictures; the delete mark removes one. */
class CheckedPictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_checked_picture) {
    interface OnDeleteListener {
        fun delete(position: Int)
    }

    private var listener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.checked_picture_image))
        // layoutPosition is read at tap time, not at bind time, so it reflects the row's current
        // place after earlier rows are removed. With no listener set, taps do nothing.
        holder.getView<ImageView>(R.id.checked_picture_delete).setOnClickListener { listener?.delete(holder.layoutPosition) }
    }
}
