package coroutine

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes only while the continuation is active, so a callback that fires after cancellation or
 * a second time is dropped instead of throwing.
 */
fun <T> CancellableContinuation<T>.resumeWithValue(value: T) {
    if (isActive) resume(value)
}

fun <T> CancellableContinuation<T>.resumeWithError(error: Throwable) {
    if (isActive) resumeWithException(error)
}
