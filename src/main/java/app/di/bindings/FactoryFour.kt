package app.di.bindings

import app.data.repository.BooleanCallbackConsumer
import app.data.repository.local.BooleanCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FactoryFour : Function2<
        Scope,
        ParametersHolder,
        BooleanCallbackConsumer>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): BooleanCallbackConsumer
    {
        // Created on first request. If no one has asked for BooleanCallback yet, this lookup
        // creates it through FactoryTwo.
        return BooleanCallbackConsumer(
            scope.get<BooleanCallback>(
                BooleanCallback::class, null, null
            )
        )
    }
}
