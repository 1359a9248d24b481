/*
 * Records a completion's failure cause plus a handled flag that moves from false to true at most
 * once, through an atomic field updater.
 */
package app.async.core

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal open class CompletedExceptionally (
    cause: Throwable,
    handled: Boolean = false
) {

    @JvmField
    val cause: Throwable
    @Volatile
    @JvmField
    var _handled: Int

    val isHandled: Boolean
        get() = _handled != 0

    init {
        this._handled = if (handled) 1 else 0
        this.cause = cause
    }

    /**
     * Only the call that flips 0 to 1 gets true; later calls, or any call on an instance built as
     * handled, get false.
     */
    fun makeHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)

    override fun toString(): String = "${DebugUtils.classSimpleName(this)}[$cause]"

    companion object {
        @JvmField
        val handledUpdater: AtomicIntegerFieldUpdater<CompletedExceptionally> =
            AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally::class.java, "_handled")
    }
}
