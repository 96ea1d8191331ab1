/*
 * Builds a continuation that runs a suspend function with a receiver when it is first resumed,
 * without a dispatcher in between. Compiled suspend lambdas build their own state machine through
 * create. Other functions get a labelled wrapper. intercepted lets a caller route a continuation
 * through its context's interceptor when there is one.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

fun <T> (suspend (T) -> Any?).createCoroutineUnintercepted(
    receiver: T,
    completion: Continuation<Any?>
): Continuation<Unit> {
    // The probe's return value shadows the parameter, so both branches link the new coroutine to
    // it.
    val completion = probeCoroutineCreated(completion)
    if (this is BaseContinuationImpl) {
        return create(receiver, completion)
    }
    // Plain suspend functions are wrapped in a two-state continuation that invokes them once
    val context = completion.context
    // The restricted base class accepts only EmptyCoroutineContext, so any other context needs
    // ContinuationImpl to keep it.
    return if (context === EmptyCoroutineContext) {
        object : RestrictedContinuationImpl(completion) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        // A failure passed to the first resume is thrown here, and the function is
                        // never invoked.
                        result.getOrThrow()
                        (this@createCoroutineUnintercepted as Function2<T, Continuation<Any?>, Any?>).invoke(receiver, this)
                    }
                    1 -> {
                        // The second resume carries the function's outcome after it suspended;
                        // getOrThrow either returns it or rethrows its exception.
                        label = 2
                        result.getOrThrow()
                    }
                    else -> error("This coroutine had already completed")
                }
        } as Continuation<Unit>
    } else {
        object : ContinuationImpl(completion, context) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow()
                        (this@createCoroutineUnintercepted as Function2<T, Continuation<Any?>, Any?>).invoke(receiver, this)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow()
                    }
                    else -> error("This coroutine had already completed")
                }
        } as Continuation<Unit>
    }
}

/**
 * Only a ContinuationImpl can reach its context's interceptor; any other continuation is returned
 * as it is.
 */
fun Continuation<Any?>.intercepted(): Continuation<Any?> =
    (this as? ContinuationImpl)?.intercepted() ?: this
