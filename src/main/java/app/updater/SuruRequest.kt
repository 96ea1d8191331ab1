package app.updater

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Kotlin's suspending face of the Java [SuruRepository.request], which takes its continuation as
 * a last parameter and returns the [Result] or COROUTINE_SUSPENDED.
 */
suspend fun SuruRepository.request(endpoint: String, params: Map<*, *>): Any? =
    suspendCoroutineUninterceptedOrReturn { continuation -> request(endpoint, params, continuation) }
