package app.bindings

import app.data.repository.remote.RemoteDataSource
import com.quanorel.eeel.SplashViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object SplashViewModelFactory : Function2<Scope, ParametersHolder, SplashViewModel> {
    /**
     * The parameters are ignored, so injection parameters from the caller never reach
     * RemoteDataSource.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): SplashViewModel {
        // This resolves the unqualified RemoteDataSource binding. A missing definition makes Koin
        // throw rather than return null.
        return SplashViewModel(scope.get(RemoteDataSource::class, null, null))
    }
}
