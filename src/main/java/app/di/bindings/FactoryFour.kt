package app.di.bindings

import app.data.repository.FeedbackRepository
import app.data.repository.remote.BooleanCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FactoryFour : Function2<
        Scope,
        ParametersHolder,
        FeedbackRepository>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): FeedbackRepository
    {
        // Created on first request. If no one has asked for BooleanCallback yet, this lookup
        // creates it through FactoryTwo.
        return FeedbackRepository(
            scope.get<BooleanCallback>(
                BooleanCallback::class, null, null
            )
        )
    }
}
