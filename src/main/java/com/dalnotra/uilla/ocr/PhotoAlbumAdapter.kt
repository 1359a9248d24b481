/*
 * Binds each album photo with Glide and a check icon taken from the photo's own isSelected flag,
 * so the choice is stored in the data rather than in the adapter. singleSelect rewrites every flag
 * and redraws the whole list. toggleSelect flips one flag and redraws only that row.
 */
package com.dalnotra.uilla.ocr

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qs.camera.shaoguang.R
import lib.model.bean.album.AlbumPhoto

/** The gallery for a multiple choice; tapping a picture (ll_selector) is a child click. */
class PhotoAlbumAdapter(context: Context) : BaseQuickAdapter<AlbumPhoto, BaseViewHolder>(R.layout.item_album_photo) {
    init {
        addChildClickViewIds(R.id.ll_selector)
    }

    /** Chooses only the picture at [position]. */
    fun singleSelect(position: Int) {
        data.forEachIndexed { index, photo -> photo.isSelected = index == position }
        notifyDataSetChanged()
    }

    fun toggleSelect(position: Int) {
        data[position].isSelected = !data[position].isSelected
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: AlbumPhoto) {
        holder.setImageResource(R.id.iv_selector, if (item.isSelected) R.mipmap.iv_select_all else R.mipmap.no_select)
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
