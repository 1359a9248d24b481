/*
 * Koin definition for WeatherRepository, registered as a single in weatherModule. It is built from
 * dataModule's RemoteDataSource, so both modules must be loaded into the same Koin application.
 */
package app.di.bindings

import app.data.repository.remote.RemoteDataSource
import app.feature.data.air.WeatherRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object WeatherRepositoryFactory : Function2<
        Scope,
        ParametersHolder,
        WeatherRepository>
{
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): WeatherRepository {
        // Koin throws on this unqualified lookup if dataModule is not loaded. Passed
        // parameters are ignored.
        return WeatherRepository(
            scope.get<RemoteDataSource>(
                RemoteDataSource::class, null, null
            )
        )
    }
}
