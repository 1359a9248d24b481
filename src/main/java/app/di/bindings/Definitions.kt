/*
 * Declares the Koin singletons. weatherModule holds WeatherRepository, and dataModule holds the
 * shared RemoteDataSource and three repositories. Each is created on first request and reused
 * after that.
 */
package app.di.bindings

import org.koin.dsl.module

val weatherModule = module {
    single(definition = WeatherRepositoryFactory)
}
val dataModule = module {
    single(definition = RemoteDataSourceFactory)
    single(definition = ConfigRepositoryFactory)
    single(definition = FeedbackRepositoryFactory)
    single(definition = HomeSplashRepositoryFactory)
}
/**
 * Load both modules together, because WeatherRepositoryFactory needs RemoteDataSource from
 * dataModule.
 */
val definitions = listOf(weatherModule, dataModule)
