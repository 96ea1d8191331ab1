/*
 * Adapts a Kotlin lambda to a LiveData Observer and forwards each value to it. Equality and hash
 * code follow the wrapped function, so two wrappers of the same lambda instance compare equal.
 */
package com.jalrerel.hqxlivestream.customView

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T>(private val function: (t: T) -> Unit) : Observer<T>,
    FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode() = functionDelegate.hashCode()
}
