package app.data.repository

import app.data.repository.remote.BooleanCallback

/** The user's repository, over the one data source; it has no calls yet. */
class UserRepository(private val dataSource: BooleanCallback)
