/*
 * Fragment base that creates its view model on first access, attaches observers for every created
 * view, and runs onLazyLoad once per fragment instance, at its first resume.
 */
package com.app.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

/** A tab with a view model; onLazyLoad runs the first time the tab is resumed. */
abstract class BaseFragment<VM : ViewModel> : com.dalnotra.uilla.sssf.BaseFragment() {
    val viewModel: VM by lazy { createViewModel() }
    private var loaded = false

    abstract fun createViewModel(): VM

    abstract fun observeViewModel()

    abstract fun onLazyLoad()

    override fun initData() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // The flag lives on the instance, so a view rebuilt from the back stack does not load
        // again.
        if (!loaded) {
            loaded = true
            onLazyLoad()
        }
    }
}
