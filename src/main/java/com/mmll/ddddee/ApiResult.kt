/*
 * Error extends ApiResult<Nothing>, so through out variance it fits any ApiResult<T>.
 */
package com.mmll.ddddee

/** A request's outcome: the data, or the exception that stopped it. */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
