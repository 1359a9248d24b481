/*
 * Gives every tab the same setup order. onCreateView inflates getLayoutId without attaching it to
 * the container, as fragments require. onViewCreated then calls initView before initData, so both
 * can reach the inflated views.
 */
package com.dalnotra.uilla.sssf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** The tabs' base: inflates the layout, then initView and initData. */
abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
