/*
 * Creates a Service for Koin, passing the single argument that get() resolves.
 */
package app.bindings.module

import app.domain.service.core.Service
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val serviceDefinition: Scope.(ParametersHolder) -> Service = { Service(get()) }
