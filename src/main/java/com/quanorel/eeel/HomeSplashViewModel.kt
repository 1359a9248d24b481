package com.quanorel.eeel

import com.quanorel.eeel.sssee.BaseViewModel

import app.data.repository.AiRepositoryHolder

/**
 * ViewModel for the home splash screen.
 *
 * @param hsRepository Repository for the home splash screen; not used here.
 */
class HomeSplashViewModel(hsRepository: AiRepositoryHolder) : BaseViewModel()
