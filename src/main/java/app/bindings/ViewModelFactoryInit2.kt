package app.bindings

import app.data.repository.BooleanCallback
import com.quanorel.eeel.SplashViewModel
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ViewModelFactoryInit2 : Lambda<SplashViewModel>(2), Function2<Scope, u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060, SplashViewModel> {
    /**
     * The parameters are ignored, so injection parameters from the caller never reach
     * BooleanCallback.
     */
    override operator fun invoke(scope: Scope, parameters: u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060): SplashViewModel {
        // This resolves the unqualified BooleanCallback binding. A missing definition makes Koin
        // throw rather than return null.
        val viewModel = SplashViewModel((scope.get(BooleanCallback::class, null, null) as BooleanCallback))
        return viewModel
    }
}
