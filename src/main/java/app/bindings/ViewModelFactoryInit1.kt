package app.bindings

import app.data.repository.DefinitionsKt
import com.quanorel.eeel.BaseViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ViewModelFactoryInit1 : Lambda<BaseViewModel>(2), Function2<Scope, ParametersHolder, BaseViewModel> {
    /**
     * The parameters argument is never read, so the repository is resolved without it.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): BaseViewModel {
        // A null qualifier and null parameters select the unqualified BaseRepository binding. Koin
        // throws if none is registered.
        val viewModel = BaseViewModel((scope.get(DefinitionsKt::class, null, null) as DefinitionsKt))
        return viewModel
    }
}
