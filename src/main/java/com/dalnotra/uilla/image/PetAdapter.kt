/*
 * Fills each item_home_adopt row from a PetData: the name goes into the title text and the pic is
 * loaded into the head image, sized with dp2px(80f) and given rounded corners.
 */
package com.dalnotra.uilla.image

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mmll.ddddee.PetData
import com.qs.camera.shaoguang.R
import app.location.util.StatusBarHelper
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PetAdapter : BaseQuickAdapter<PetData, BaseViewHolder>(R.layout.item_home_adopt) {
    override fun convert(holder: BaseViewHolder, item: PetData) {
        holder.setText(R.id.item_pet_title, item.name)
        val view = holder.getView<RoundedImageView>(R.id.item_pet_head)
        // Corner radius 15 and margin 0, on all four corners.
        view.setTransformation(RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.ALL))
        view.loadImageUri(
            item.pic,
            StatusBarHelper.dp2px(80f)
        )
    }
}
