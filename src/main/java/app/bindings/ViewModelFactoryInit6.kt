package app.bindings

import com.quanorel.eeel.HomeSplashViewModel

import app.data.repository.AiRepositoryHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ViewModelFactoryInit6 : Lambda<HomeSplashViewModel>(2), Function2<Scope, ParametersHolder, HomeSplashViewModel> {
    /**
     * The parameters argument is ignored.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): HomeSplashViewModel {
        // With no qualifier, only the default AiRepositoryHolder binding matches. A binding
        // registered under a name alone would not match, and Koin throws.
        val viewModel = HomeSplashViewModel((scope.get(AiRepositoryHolder::class, null, null) as AiRepositoryHolder))
        return viewModel
    }
}
