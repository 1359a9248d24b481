/*
 * Sets up process-wide state at launch, in order: the context holder first, then Navigator as the
 * activity lifecycle observer, then Koin. Koin gets the shared definitions, the view model
 * definitions and four singletons.
 */
package com.qs.camera.shaoguang

import android.app.Application
import app.base.manager.common.Navigator
import app.bindings.ViewModelDefinitions
import app.bindings.module.authRepositoryDefinition
import app.bindings.module.serviceDefinition
import app.bindings.module.userRepositoryDefinition
import app.di.bindings.definitions
import app.feature.data.camera.CameraRepository
import com.dqkm.dddpp.AppContextProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextProvider.init(this)
        registerActivityLifecycleCallbacks(Navigator.getInstance())
        stopKoin() // Robolectric creates a new Application per test; Koin is a process-wide singleton
        startKoin {
            androidContext(this@App)
            // The module lists are joined with +, so one startKoin call loads everything. Each
            // single gives one shared instance of its repository or service for the whole process.
            modules(definitions + module(moduleDeclaration = ViewModelDefinitions) + module {
                single(definition = authRepositoryDefinition)
                single(definition = serviceDefinition)
                single(definition = userRepositoryDefinition)
                single { CameraRepository() }
            })
        }
    }
}
