/*
 * Koin definition for HomeSplashRepository, a single in dataModule. Resolving RemoteDataSource
 * here makes Koin create that singleton first if no earlier lookup has done so.
 */
package app.di.bindings

import app.data.repository.HomeSplashRepository
import app.data.repository.remote.RemoteDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HomeSplashRepositoryFactory : Function2<
        Scope,
        ParametersHolder,
        HomeSplashRepository>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): HomeSplashRepository
    {
        // Arguments passed through parametersOf are ignored; the only input is the shared
        // RemoteDataSource from the scope.
        return HomeSplashRepository(
            scope.get<RemoteDataSource>(
                RemoteDataSource::class, null, null
            )
        )
    }
}
