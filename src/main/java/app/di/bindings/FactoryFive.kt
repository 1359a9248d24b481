package app.di.bindings

import app.data.repository.AiRepositoryHolder
import app.data.repository.remote.BooleanCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FactoryFive : Function2<
        Scope,
        ParametersHolder,
        AiRepositoryHolder>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): AiRepositoryHolder
    {
        // Arguments passed through parametersOf are ignored; the only input is the shared
        // BooleanCallback from the scope.
        return AiRepositoryHolder(
            scope.get<BooleanCallback>(
                BooleanCallback::class, null, null
            )
        )
    }
}
