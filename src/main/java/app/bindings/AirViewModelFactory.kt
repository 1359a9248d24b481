package app.bindings

import com.dalnotra.uilla.airquality.AirViewModel

import app.feature.data.air.WeatherRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the dependency from the scope and builds the view model
object AirViewModelFactory : Function2<Scope, ParametersHolder, AirViewModel> {
    /**
     * The parameters argument is unused.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): AirViewModel {
        // WeatherRepository is looked up by class with no qualifier, so it must be registered
        // unqualified. Otherwise Koin throws before AirViewModel is built.
        return AirViewModel(scope.get(WeatherRepository::class, null, null))
    }
}
