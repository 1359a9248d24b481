package com.quanorel.eeel

import com.quanorel.eeel.sssee.BaseViewModel

import app.data.repository.HomeSplashRepository

/**
 * ViewModel for the home splash screen.
 *
 * @param homeSplashRepository Repository for the home splash screen; not used here.
 */
class HomeSplashViewModel(homeSplashRepository: HomeSplashRepository) : BaseViewModel()
