package app.bindings

import com.dalnotra.uilla.ocr.CameraViewModel

import app.feature.data.camera.CameraRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// viewModel definition: resolves the repository from the scope and builds the view model
object CameraViewModelFactory : Function2<Scope, ParametersHolder, CameraViewModel> {
    /**
     * Injection parameters are dropped, so CameraRepository is resolved without any.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): CameraViewModel {
        // A missing unqualified CameraRepository binding makes Koin throw.
        return CameraViewModel(scope.get(CameraRepository::class, null, null))
    }
}
