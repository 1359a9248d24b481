/*
 * Declares no members, and its constructor parameter is not kept as a property.
 */
package app.data.repository

import app.data.repository.remote.RemoteDataSource

class SplashRepository(
        splashDataSource: RemoteDataSource,
    )
