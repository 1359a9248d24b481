package app.di.bindings

import app.data.repository.remote.BooleanCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FactoryTwo : Function2<
        Scope,
        ParametersHolder,
        BooleanCallback>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): BooleanCallback
    {
        // Needs no dependencies. As a single, this one instance is shared by every consumer.
        return BooleanCallback()
    }
}
