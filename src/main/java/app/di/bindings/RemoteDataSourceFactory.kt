/*
 * Koin definition for RemoteDataSource, the root of dataModule's graph. The repository factories
 * resolve it by class with no qualifier, so it must stay unqualified.
 */
package app.di.bindings

import app.data.repository.remote.RemoteDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RemoteDataSourceFactory : Function2<
        Scope,
        ParametersHolder,
        RemoteDataSource>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): RemoteDataSource
    {
        // Needs no dependencies. As a single, this one instance is shared by every consumer.
        return RemoteDataSource()
    }
}
