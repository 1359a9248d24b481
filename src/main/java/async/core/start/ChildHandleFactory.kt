/*
 * Cancels a waiting child coroutine by resuming its continuation with a CancellationException; an
 * inactive handle leaves the child untouched.
 */
package async.core.start

import app.async.core.ChildHandle
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

internal object ChildHandleFactory {
    /** Cancels a child that has not run: its coroutine ends with a CancellationException. */
    fun handleChildCancel(child: Continuation<Unit>, handle: ChildHandle) {
        if (handle.active) child.resumeWith(Result.failure(CancellationException("child cancelled")))
    }
}
