/*
 * Binds each notebook row from its item: the text, the photo through Glide, and a check icon. The
 * icon is hidden unless the item is in edit mode and shows checked or unchecked by item.isChecked.
 */
package com.dalnotra.uilla.imagepicker

import android.widget.ImageView
import app.notebook.common.data.NotebookItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qs.camera.shaoguang.R

/** The notebooks: photo and text; in edit mode each shows its check mark (iv_itemcheck). */
class NotebookAdapter : BaseQuickAdapter<NotebookItem, BaseViewHolder>(R.layout.item_notebook) {
    override fun convert(holder: BaseViewHolder, item: NotebookItem) {
        holder.setText(R.id.tv_text, item.text)
            .setGone(R.id.iv_itemcheck, !item.isEditMode)
            .setImageResource(R.id.iv_itemcheck, if (item.isChecked) R.mipmap.iv_select_all else R.mipmap.no_select)
        Glide.with(context).load(item.photo).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
