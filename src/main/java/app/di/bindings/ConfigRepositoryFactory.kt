/*
 * Koin definition for ConfigRepository. On its first resolution it fetches the RemoteDataSource
 * from the same scope and wraps it. Injection parameters are never read. It is registered as a
 * single in dataModule.
 */
package app.di.bindings

import app.data.repository.ConfigRepository
import app.data.repository.remote.RemoteDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ConfigRepositoryFactory : Function2<
        Scope,
        ParametersHolder,
        ConfigRepository>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ConfigRepository
    {
        // Gets the single RemoteDataSource built by RemoteDataSourceFactory, so the client,
        // consumer and holder all share one instance.
        return ConfigRepository(
            scope.get<RemoteDataSource>(
                RemoteDataSource::class, null, null
            )
        )
    }
}
