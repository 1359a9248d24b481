package app.data.repository

import app.data.repository.remote.RemoteDataSource

/**
 * dataSource is a plain constructor parameter, not a property, so it is not kept.
 */
class HomeSplashRepository(
    dataSource: RemoteDataSource,
)
