/*
 * A job node that runs its handler at most once with the cancellation cause, whichever of invoke
 * or onCancel fires, guarded by a compare-and-set on _invoked.
 */
package app.async.core

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class InvokeOnCancelling(
    job: Job,
    @JvmField val handler: (Throwable?) -> Unit
) : JobNode<Job>(job) {
    @Volatile
    @JvmField
    var _invoked: Int = 0

    override fun invoke(cause: Throwable?) {
        onCancel(cause)
    }

    override fun toString(): String =
        "InvokeOnCancelling[${DebugUtils.classSimpleName(this)}@${DebugUtils.hexAddress(this)}]"


    override fun onCancel(e: Throwable?) {
        // Repeat cancellation calls lose the 0 to 1 race and skip the handler.
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            handler(e)
        }
    }

    companion object {
        @JvmField
        val invokedUpdater: AtomicIntegerFieldUpdater<InvokeOnCancelling> =
            AtomicIntegerFieldUpdater.newUpdater(InvokeOnCancelling::class.java, "_invoked")
    }
}
