/*
 * Supplies the body of a Koin module that registers seven view models. Each is built anew on every
 * request by a factory that resolves one dependency from the scope.
 */
package app.bindings

import com.dalnotra.uilla.ocr.CameraViewModel
import com.dalnotra.uilla.airquality.AirViewModel
import com.quanorel.eeel.ConfigViewModel
import com.quanorel.eeel.FeedbackViewModel
import com.quanorel.eeel.SplashViewModel
import com.quanorel.eeel.HomeSplashViewModel
import com.quanorel.eeel.SmsLoginViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

// Registers the view models of the module as Koin factories.
object ViewModelDefinitions : (Module) -> Unit {

    /**
     * Module.() -> Unit and (Module) -> Unit are the same Kotlin type, so this object can be
     * handed to Koin's module builder as its body.
     */
    override fun invoke(module: Module) {
        // Unlike the others this one is built inline, and get() resolves FeedbackViewModel's
        // constructor parameter by its inferred type.
        module.viewModel { FeedbackViewModel(get()) }
        module.viewModel(definition = SplashViewModelFactory)
        module.viewModel(definition = ConfigViewModelFactory)
        module.viewModel(definition = HomeSplashViewModelFactory)
        module.viewModel(definition = SmsLoginViewModelFactory)
        module.viewModel(definition = CameraViewModelFactory)
        module.viewModel(definition = AirViewModelFactory)
    }
}
