/*
 * Turns a suspend lambda with receiver into a coroutine that does nothing until it is first
 * resumed, and does not go through any interceptor. A compiled lambda creates its own
 * continuation. Any other lambda is wrapped in a small two-state continuation: the first resume
 * calls the lambda, and the second passes its result on to completion. The wrapper has no context
 * when the completion's context is empty, and carries that context otherwise. intercepted returns
 * the dispatching continuation where one can be obtained, and the continuation itself otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

// Creates a coroutine that calls this suspend function on [receiver] when first resumed, without interception.
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas extend BaseContinuationImpl and supply their own create, so no
    // wrapper is needed for them.
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        val context = probeCompletion.context
        // An empty context holds no interceptor or other elements, so the restricted base, which
        // has no context of its own, is enough.
        if (context === EmptyCoroutineContext)
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        // First resume: a failure passed in is rethrown before the lambda runs;
                        // otherwise the lambda gets this wrapper as its continuation, so when it
                        // suspends, its result later arrives here.
                        0 -> {
                            label = 1
                            result.getOrThrow() // just rethrow exception if it is there
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        // Second resume hands the result of the suspended lambda to completion;
                        // any further resume throws.
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        else object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow() // just rethrow exception if it is there
                        (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow()
                    }
                    else -> error("This coroutine had already completed")
                }
        }
    }
}

/**
 * A continuation that is not a ContinuationImpl is returned unchanged, so it is used without
 * dispatch.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
        (this as? ContinuationImpl)?.intercepted() ?: this
