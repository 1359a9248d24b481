package app.bindings

import app.data.repository.BaseRepository
import com.quanorel.eeel.BaseViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ViewModelFactoryInit1 : Lambda<BaseViewModel>(2), Function2<Scope, u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060, BaseViewModel> {
    /**
     * The parameters argument is never read, so the repository is resolved without it.
     */
    override operator fun invoke(scope: Scope, parameters: u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060): BaseViewModel {
        // A null qualifier and null parameters select the unqualified BaseRepository binding. Koin
        // throws if none is registered.
        val viewModel = BaseViewModel((scope.get(BaseRepository::class, null, null) as BaseRepository))
        return viewModel
    }
}
