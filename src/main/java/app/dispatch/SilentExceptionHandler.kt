/*
 * Coroutine exception handler, registered under the CoroutineExceptionHandler key, whose
 * handleException discards every exception it receives, so failures routed to it are neither
 * logged nor rethrown.
 */
package app.dispatch

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class SilentExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    @Volatile
    private var _preHandler: Any? = this

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Intentionally do nothing
    }
}
