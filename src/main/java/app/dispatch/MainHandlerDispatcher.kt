package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Main-thread dispatcher that also supports delayed execution.
 */
@OptIn(InternalCoroutinesApi::class)
internal sealed class MainHandlerDispatcher : MainCoroutineDispatcher(), Delay
