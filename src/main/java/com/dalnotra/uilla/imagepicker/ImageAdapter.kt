/*
 * Binds each gallery cell: the picture at its path, loaded through Glide, and a selected or
 * unselected check icon. The icon is chosen by whether the row's position is in a set that callers
 * change through setSelected and clearSelection. Changing that set does not redraw any row by
 * itself, so callers must notify the adapter.
 */
package com.dalnotra.uilla.imagepicker

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalnotra.uilla.hhsnna.cccam.ImageItem
import com.qs.camera.shaoguang.R

/** The gallery grid; a tap on a picture (iv_image) is a child click, the chosen one is marked. */
class ImageAdapter(context: Context, items: MutableList<ImageItem>) :
    BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_image, items) {
    private val selected = HashSet<Int>()

    init {
        addChildClickViewIds(R.id.iv_image)
    }

    fun clearSelection() = selected.clear()

    fun setSelected(position: Int, isSelected: Boolean) {
        if (isSelected) selected.add(position) else selected.remove(position)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        holder.setImageResource(R.id.iv_check, if (holder.layoutPosition in selected) R.mipmap.iv_select_all else R.mipmap.no_select)
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.iv_image))
    }
}
