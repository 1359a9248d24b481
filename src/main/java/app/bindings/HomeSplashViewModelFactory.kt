package app.bindings

import com.quanorel.eeel.HomeSplashViewModel

import app.data.repository.HomeSplashRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object HomeSplashViewModelFactory : Function2<Scope, ParametersHolder, HomeSplashViewModel> {
    /**
     * The parameters argument is ignored.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): HomeSplashViewModel {
        // With no qualifier, only the default HomeSplashRepository binding matches. A binding
        // registered under a name alone would not match, and Koin throws.
        return HomeSplashViewModel(scope.get(HomeSplashRepository::class, null, null))
    }
}
