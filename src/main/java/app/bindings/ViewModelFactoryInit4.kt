package app.bindings

import com.dalnotra.uilla.airquality.AirViewModel

import app.feature.data.air.Instance
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// viewModel definition: resolves the dependency from the scope and builds the view model
object ViewModelFactoryInit4 : Lambda<AirViewModel>(2), Function2<Scope, u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060, AirViewModel> {
    /**
     * The parameters argument is unused.
     */
    override operator fun invoke(scope: Scope, parameters: u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060): AirViewModel {
        // Instance is looked up by class with no qualifier, so it must be registered unqualified.
        // Otherwise Koin throws before AirViewModel is built.
        val viewModel = AirViewModel((scope.get(Instance::class, null, null) as Instance))
        return viewModel
    }
}
