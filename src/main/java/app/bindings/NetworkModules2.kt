package app.bindings

import com.dalnotra.uilla.ocr.CameraViewModel
import com.dalnotra.uilla.airquality.AirViewModel
import com.quanorel.eeel.BaseViewModel
import com.quanorel.eeel.FeedbackViewModel
import com.quanorel.eeel.SplashViewModel
import com.quanorel.eeel.HomeSplashViewModel
import com.quanorel.eeel.SmsLoginViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

// Registers the view models of the module as Koin factories.
object NetworkModules2 : (Module) -> Unit {

    /**
     * Module.() -> Unit and (Module) -> Unit are the same Kotlin type, so this object can be
     * handed to Koin's module builder as its body.
     */
    override fun invoke(module: Module) {
        module.viewModel { FeedbackViewModel(get()) }
        module.viewModel(definition = ViewModelFactoryInit2)
        module.viewModel(definition = ViewModelFactoryInit1)
        module.viewModel(definition = ViewModelFactoryInit6)
        module.viewModel(definition = ViewModelFactoryInit3)
        module.viewModel(definition = ViewModelFactoryInit5)
        module.viewModel(definition = ViewModelFactoryInit4)
    }
}
