package app.bindings

import com.quanorel.eeel.SmsLoginViewModel
import app.data.repository.AuthRepository
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ViewModelFactoryInit3 : Lambda<SmsLoginViewModel>(2), Function2<Scope, u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060, SmsLoginViewModel> {
    /**
     * The parameters are not passed on to the repository lookup.
     */
    override operator fun invoke(scope: Scope, parameters: u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060): SmsLoginViewModel {
        // Each call builds a new SmsLoginViewModel. Whether AuthRepository is shared across them
        // depends on the lifetime of its own definition.
        val viewModel = SmsLoginViewModel((scope.get(AuthRepository::class, null, null) as AuthRepository))
        return viewModel
    }
}
