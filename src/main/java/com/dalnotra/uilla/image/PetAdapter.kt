package com.dalnotra.uilla.image

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mmll.ddddee.PetData
import com.qs.camera.shaoguang.R
import u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060.ue01u30abue01u424u9060u30abu30e1u424u9060.ue01u30abue01u424u9060u30abu30e1u424u9060.u9060u30e1ue01u30abu424u30e1
import u30e1u9060u9060u424u30e1u424u9060u30e1u424.u30abue01ue01ue01u9060u30e1.ue01u30abue01u424u9060u30abu30e1u424u9060.u30e1ue01u424u9060u30e1ue01_2

/**
 * Binds each PetData into an item_home_adopt row, showing the name as the title and loading
 * item.pic into the rounded head image.
 */
class PetAdapter : BaseQuickAdapter<PetData, BaseViewHolder>(R.layout.item_home_adopt) {
    override fun convert(holder: BaseViewHolder, item: PetData) {
        holder.setText(R.id.item_pet_title, item.name)
        val view = holder.getView<RoundedImageView>(R.id.item_pet_head)
        // The transformation is set before loadImageUri, so it is in place when the image is
        // loaded.
        view.setTransformation(u9060u30e1ue01u30abu424u30e1(15, 0, u9060u30e1ue01u30abu424u30e1.u30abue01ue01ue01u9060u30e1.ALL))
        view.loadImageUri(
            item.pic,
            u30e1ue01u424u9060u30e1ue01_2.กカกФ遠カメФ遠(80f)
        )
    }
}
