package app.domain.service.core

import app.data.repository.UserRepository

/** The user service, over the user's repository; it has no calls yet. */
class Service(private val userRepository: UserRepository)
