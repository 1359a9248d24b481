package app.data.repository

import app.data.repository.remote.RemoteDataSource

/** The user's repository, over the one data source; it has no calls yet. */
class UserRepository(private val dataSource: RemoteDataSource)
