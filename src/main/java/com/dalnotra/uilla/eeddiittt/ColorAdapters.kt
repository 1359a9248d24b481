/*
 * Two colour lists that bind the same way through bindColor, and a sticker list that shows
 * drawable resources by id.
 */
package com.dalnotra.uilla.eeddiittt

import android.graphics.Color
import app.model.data.bean.ColorItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qs.camera.shaoguang.R

/** The text colours; the chosen one is marked. */
class TextColorAdapter : BaseQuickAdapter<ColorItem, BaseViewHolder>(R.layout.item_edit_color) {
    override fun convert(holder: BaseViewHolder, item: ColorItem) = bindColor(holder, item)
}

/** The brush colours; the chosen one is marked. */
class PaintColorAdapter : BaseQuickAdapter<ColorItem, BaseViewHolder>(R.layout.item_edit_color) {
    override fun convert(holder: BaseViewHolder, item: ColorItem) = bindColor(holder, item)
}

private fun bindColor(holder: BaseViewHolder, item: ColorItem) {
    // Color.parseColor throws on text it can't read, so each colour must be in a form it accepts,
    // such as #RRGGBB; a null selected counts as unmarked.
    holder.setBackgroundColor(R.id.view_color, Color.parseColor(item.color))
        .setVisible(R.id.view_color_selected, item.selected == true)
}

/** The stickers, by their picture's resource id. */
class StickerAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_edit_sticker) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_sticker, item)
    }
}
