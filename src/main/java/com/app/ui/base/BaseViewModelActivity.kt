/*
 * Activity base whose view model comes from createViewModel at first access, and whose observers
 * are attached right after the base onCreate returns.
 */
package com.app.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.dalnotra.uilla.sssf.BaseActivity

/** A screen with a view model: created on first use, observed after initView. */
abstract class BaseViewModelActivity<VM : ViewModel> : BaseActivity() {
    val viewModel: VM by lazy { createViewModel() }

    abstract fun createViewModel(): VM

    abstract fun observeViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }
}
