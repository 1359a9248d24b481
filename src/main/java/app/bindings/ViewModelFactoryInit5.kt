package app.bindings

import com.dalnotra.uilla.ocr.CameraViewModel

import app.feature.data.camera.CameraRepository
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object ViewModelFactoryInit5 : Lambda<CameraViewModel>(2), Function2<Scope, ParametersHolder, CameraViewModel> {
    /**
     * Injection parameters are dropped, so CameraRepository is resolved without any.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): CameraViewModel {
        // The cast only restates the requested type. A missing unqualified CameraRepository
        // binding makes Koin throw.
        val viewModel = CameraViewModel((scope.get(CameraRepository::class, null, null) as CameraRepository))
        return viewModel
    }
}
