package app.di.bindings

import app.data.repository.DefinitionsKt
import app.data.repository.remote.BooleanCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FactoryThree : Function2<
        Scope,
        ParametersHolder,
        DefinitionsKt>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): DefinitionsKt
    {
        // Gets the single BooleanCallback built by FactoryTwo, so the client, consumer and holder
        // all share one instance.
        return DefinitionsKt(
            scope.get<BooleanCallback>(
                BooleanCallback::class, null, null
            )
        )
    }
}
