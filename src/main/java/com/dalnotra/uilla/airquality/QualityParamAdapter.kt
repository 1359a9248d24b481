/*
 * Binds pollutant rows for a BaseQuickAdapter list, colouring each level label with the colour
 * AqiLevels gives for that level.
 */
package com.dalnotra.uilla.airquality

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.helper.common.aqi.AqiLevels
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.model.WGWeather.QualityParameterBean

/** The six pollutants: name, description, concentration and band in its colour. */
class QualityParamAdapter : BaseQuickAdapter<QualityParameterBean, BaseViewHolder>(R.layout.item_quality_parameter) {
    override fun convert(holder: BaseViewHolder, item: QualityParameterBean) {
        // The setters chain on the holder, and the numeric value is shown through toString, with
        // no unit or rounding added.
        holder.setText(R.id.tv_param_name, item.name)
            .setText(R.id.tv_param_desc, item.desc)
            .setText(R.id.tv_param_value, item.value.toString())
            .setText(R.id.tv_param_level, item.level)
            .setTextColor(R.id.tv_param_level, AqiLevels.getLevelColor(item.level))
    }
}
