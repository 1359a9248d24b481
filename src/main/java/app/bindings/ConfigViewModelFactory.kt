package app.bindings

import app.data.repository.ConfigRepository
import com.quanorel.eeel.ConfigViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ConfigViewModelFactory : Function2<Scope, ParametersHolder, ConfigViewModel> {
    /**
     * The parameters argument is never read, so the repository is resolved without it.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): ConfigViewModel {
        // A null qualifier and null parameters select the unqualified ConfigRepository binding. Koin
        // throws if none is registered.
        return ConfigViewModel(scope.get(ConfigRepository::class, null, null))
    }
}
