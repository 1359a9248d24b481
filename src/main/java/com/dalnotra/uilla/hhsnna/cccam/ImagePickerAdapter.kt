/*
 * Shows a grid whose row layout is chosen by each item's type. Type 4 inflates the camera layout
 * and is left unbound. Every other type shows its picture through Glide and a check icon, chosen
 * by whether the row's position is in a set of marked positions. Taps on the picture or on the
 * camera tile arrive as child clicks. Callers mark rows through setChecked and must refresh those
 * rows themselves.
 */
package com.dalnotra.uilla.hhsnna.cccam

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qs.camera.shaoguang.R

/** The picker grid: the camera tile (type 4, cl_camera) and the pictures (iv_sel), the chosen one marked. */
class ImagePickerAdapter(context: Context, items: MutableList<ImageItem>, private val type: Int) :
    BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_picker_image, items) {
    private val checked = HashSet<Int>()

    init {
        addChildClickViewIds(R.id.iv_sel, R.id.cl_camera)
    }

    fun clearSelection() = checked.clear()

    fun setChecked(position: Int, isChecked: Boolean) {
        if (isChecked) checked.add(position) else checked.remove(position)
    }

    /**
     * The item's type doubles as the view type that onCreateDefViewHolder receives.
     */
    override fun getDefItemViewType(position: Int): Int = data[position].type

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        createBaseViewHolder(parent, if (viewType == 4) R.layout.item_picker_camera else R.layout.item_picker_image)

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        if (item.type == 4) return
        holder.setImageResource(R.id.iv_check, if (holder.layoutPosition in checked) R.mipmap.iv_select_all else R.mipmap.no_select)
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.iv_sel))
    }
}
