package app.bindings

import com.quanorel.eeel.HomeSplashViewModel

import app.data.repository.AiRepositoryHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ViewModelFactoryInit6 : Lambda<HomeSplashViewModel>(2), Function2<Scope, u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060, HomeSplashViewModel> {
    /**
     * The parameters argument is ignored.
     */
    override operator fun invoke(scope: Scope, parameters: u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060): HomeSplashViewModel {
        // With no qualifier, only the default AiRepositoryHolder binding matches. A binding
        // registered under a name alone would not match, and Koin throws.
        val viewModel = HomeSplashViewModel((scope.get(AiRepositoryHolder::class, null, null) as AiRepositoryHolder))
        return viewModel
    }
}
