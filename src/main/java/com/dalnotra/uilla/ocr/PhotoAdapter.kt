/*
 * Binds each page's path to its row's image through Glide; the list data are plain path strings,
 * one per page.
 */
package com.dalnotra.uilla.ocr

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qs.camera.shaoguang.R

/** The pages, one a screen. */
class PhotoAdapter(context: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_page) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_page))
    }
}
