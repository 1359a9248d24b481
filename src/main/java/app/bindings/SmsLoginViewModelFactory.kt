package app.bindings

import com.quanorel.eeel.SmsLoginViewModel
import app.data.repository.AuthRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object SmsLoginViewModelFactory : Function2<Scope, ParametersHolder, SmsLoginViewModel> {
    /**
     * The parameters are not passed on to the repository lookup.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): SmsLoginViewModel {
        // Each call builds a new SmsLoginViewModel. Whether AuthRepository is shared across them
        // depends on the lifetime of its own definition.
        return SmsLoginViewModel(scope.get(AuthRepository::class, null, null))
    }
}
