/*
 * An Error subclass that always carries both a message and its underlying cause.
 */
package app.async.core

internal class WrappedError(message: String, cause: Throwable): Error(message, cause)
