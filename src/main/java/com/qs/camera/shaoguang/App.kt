package com.qs.camera.shaoguang

import android.app.Application
import com.dqkm.dddpp.AppContextProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextProvider.init(this)
        stopKoin() // Robolectric creates a new Application per test; Koin is a process-wide singleton
        startKoin {
            androidContext(this@App)
        }
    }
}
