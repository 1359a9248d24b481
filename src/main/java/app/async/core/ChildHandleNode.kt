/*
 * Turns a suspend block into a coroutine that is created but not yet started, with this node as
 * both its receiver scope and its completion; dispose passes that coroutine to
 * ChildHandleFactory.handleChildCancel.
 */
package app.async.core

import async.core.start.ChildHandleFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

internal class ChildHandleNode(
    job: CoroutineContext,
    receive: suspend AsyncScope.() -> Unit
) : ChildHandle(job, false) {
    @JvmField
    val childHandle: Continuation<Unit> = receive.createCoroutineUnintercepted(this, this)

    override fun dispose() {
        ChildHandleFactory.handleChildCancel(childHandle, this)
    }
}
