/*
 * Coroutine scope whose coroutines run on the main thread and are all cancelled together when the
 * supplied job is cancelled.
 */
package app.floating

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class ViewCoroutineScope(private val job: CompletableJob) : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
}
