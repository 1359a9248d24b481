package app.di.bindings

import app.data.repository.BooleanCallbackClient
import app.data.repository.local.BooleanCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FactoryThree : Function2<
        Scope,
        ParametersHolder,
        BooleanCallbackClient>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): BooleanCallbackClient
    {
        // Gets the single BooleanCallback built by FactoryTwo, so the client, consumer and holder
        // all share one instance.
        return BooleanCallbackClient(
            scope.get<BooleanCallback>(
                BooleanCallback::class, null, null
            )
        )
    }
}
