/*
 * Declares the async core's cancellation types: marker interfaces for a job and a child's scope, a
 * handler base tied to one job, and a child handle that acts as its own completion continuation.
 * It also holds two small helpers for debug naming.
 */
package app.async.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A unit of work that can be cancelled. */
interface Job

/** The receiver of a child's block. */
interface AsyncScope

/** A handler registered on [job], told once of its cancellation. */
internal abstract class JobNode<J : Job>(@JvmField val job: J) {
    abstract fun invoke(cause: Throwable?)

    abstract fun onCancel(e: Throwable?)
}

/** A child coroutine's handle: its scope and its completion. */
internal abstract class ChildHandle(
    override val context: CoroutineContext,
    @JvmField var active: Boolean
) : AsyncScope, Continuation<Unit> {
    override fun resumeWith(result: Result<Unit>) {
        // Success and failure are handled alike: the result is dropped and only active is cleared.
        active = false
    }

    abstract fun dispose()
}

internal object DebugUtils {
    fun classSimpleName(any: Any): String = any.javaClass.simpleName

    /**
     * This is the hex of the identity hash code, which is not a memory address and can repeat
     * across objects.
     */
    fun hexAddress(any: Any): String = Integer.toHexString(System.identityHashCode(any))
}
