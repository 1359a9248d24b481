/*
 * Builds an AuthRepository for Koin from one dependency that get() resolves in scope.
 */
package app.bindings.module

import app.data.repository.AuthRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val authRepositoryDefinition: Scope.(ParametersHolder) -> AuthRepository = { AuthRepository(get()) }
