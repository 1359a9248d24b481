/*
 * Builds a UserRepository for Koin; its constructor argument comes from the scope's get().
 */
package app.bindings.module

import app.data.repository.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val userRepositoryDefinition: Scope.(ParametersHolder) -> UserRepository = { UserRepository(get()) }
