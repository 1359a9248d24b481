package app.bindings

import com.dalnotra.uilla.ocr.CameraViewModel

import app.feature.data.camera.CameraRepository
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ViewModelFactoryInit5 : Lambda<CameraViewModel>(2), Function2<Scope, u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060, CameraViewModel> {
    /**
     * Injection parameters are dropped, so CameraRepository is resolved without any.
     */
    override operator fun invoke(scope: Scope, parameters: u424u424u30abu9060u9060u9060.u30abue01ue01ue01u9060u30e1.ue01u9060ue01u424u9060u30abue01u30ab.u30e1u424u9060u9060u9060ue01u9060ue01u30ab.ue01u30abue01u424u9060u30abu30e1u424u9060): CameraViewModel {
        // The cast only restates the requested type. A missing unqualified CameraRepository
        // binding makes Koin throw.
        val viewModel = CameraViewModel((scope.get(CameraRepository::class, null, null) as CameraRepository))
        return viewModel
    }
}
