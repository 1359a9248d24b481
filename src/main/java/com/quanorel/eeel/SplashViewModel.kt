package com.quanorel.eeel

import com.quanorel.eeel.sssee.BaseViewModel

import app.data.repository.remote.RemoteDataSource

/**
 * ViewModel for the splash screen.
 * Inherits from [BaseViewModel] to provide coroutine scope functionality.
 *
 * @param dataSource The data source for the splash screen; not used here.
 */
class SplashViewModel(dataSource: RemoteDataSource) : BaseViewModel()
