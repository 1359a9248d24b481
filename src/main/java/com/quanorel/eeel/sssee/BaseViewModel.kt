/*
 * Gives every view model a single launcher. Coroutines started through launchRequest are cancelled
 * when the view model is cleared, because viewModelScope is tied to it.
 */
package com.quanorel.eeel.sssee

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {
    /** Runs [block] in the view model's scope, on the main thread. */
    fun launchRequest(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)
}
