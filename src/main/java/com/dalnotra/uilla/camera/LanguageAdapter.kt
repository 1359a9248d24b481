/*
 * Binds LanguageBean rows into the item_language layout: Glide loads the row image, and the check
 * view shows one of two icons depending on isChecked. Clicks on the check view are reported as
 * child clicks, and the owner flips the state with toggleItem.
 */
package com.dalnotra.uilla.camera

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qs.camera.shaoguang.R
import common.data.BooleanCallback.bean.LanguageBean
import com.bumptech.glide.Glide

class LanguageAdapter(mcontext: Context) : BaseQuickAdapter<LanguageBean, BaseViewHolder>(R.layout.item_language) {
    var mContext = mcontext

    init {
        addChildClickViewIds(R.id.item_language_check)
    }

    /**
     * index must lie within data. Flipping the flag alone does not redraw the row, so
     * notifyItemChanged rebinds it through convert, which picks the matching icon.
     */
    public fun toggleItem(index: Int) {
        data[index].isChecked = !data[index].isChecked
        notifyItemChanged(index)
    }

    override fun convert(holder: BaseViewHolder, item: LanguageBean) {
        val itemView = holder.getView<ImageView>(R.id.item_language_img)
        Glide.with(context).load(item.img).into(itemView)
        if (item.isChecked) {
            holder.setImageResource(R.id.item_language_check, R.mipmap.ic_check)
        } else {
            holder.setImageResource(R.id.item_language_check, R.mipmap.ic_checkno)
        }
    }
}
