package com.quanorel.eeel

import com.quanorel.eeel.sssee.BaseViewModel

import app.data.repository.remote.BooleanCallback

/**
 * ViewModel for the splash screen.
 * Inherits from [BaseViewModel] to provide coroutine scope functionality.
 *
 * @param wmSplashRepository Repository for the splash screen; not used here.
 */
class SplashViewModel( wmSplashRepository: BooleanCallback) : BaseViewModel()
