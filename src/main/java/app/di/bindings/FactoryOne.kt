package app.di.bindings

import app.data.repository.remote.BooleanCallback
import app.feature.data.air.Instance
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FactoryOne : Function2<
        Scope,
        ParametersHolder,
        Instance>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): Instance {
        // Koin throws on this unqualified lookup if secondaryDefinition is not loaded. Passed
        // parameters are ignored.
        return Instance(
            scope.get<BooleanCallback>(
                BooleanCallback::class, null, null
            )
        )
    }
}
