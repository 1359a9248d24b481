/*
 * Koin definition for FeedbackRepository, registered as a single in dataModule. It resolves the
 * shared unqualified RemoteDataSource from the scope and passes it to the repository's
 * constructor, ignoring any parameters.
 */
package app.di.bindings

import app.data.repository.FeedbackRepository
import app.data.repository.remote.RemoteDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FeedbackRepositoryFactory : Function2<
        Scope,
        ParametersHolder,
        FeedbackRepository>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): FeedbackRepository
    {
        // Created on first request. If no one has asked for RemoteDataSource yet, this lookup
        // creates it through RemoteDataSourceFactory.
        return FeedbackRepository(
            scope.get<RemoteDataSource>(
                RemoteDataSource::class, null, null
            )
        )
    }
}
