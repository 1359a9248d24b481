package app.bindings

import app.data.repository.remote.BooleanCallback
import com.quanorel.eeel.SplashViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ViewModelFactoryInit2 : Lambda<SplashViewModel>(2), Function2<Scope, ParametersHolder, SplashViewModel> {
    /**
     * The parameters are ignored, so injection parameters from the caller never reach
     * BooleanCallback.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): SplashViewModel {
        // This resolves the unqualified BooleanCallback binding. A missing definition makes Koin
        // throw rather than return null.
        val viewModel = SplashViewModel((scope.get(BooleanCallback::class, null, null) as BooleanCallback))
        return viewModel
    }
}
