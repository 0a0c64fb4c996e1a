package com.intellij.ml.llm.util.disposables

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.annotations.ApiStatus

/**
 * Holder for a disposable value that disposes the previous value when a new one is set
 *
 * @param value Atomic reference to a Disposable value
 */
@JvmInline
@ApiStatus.Experimental
@ApiStatus.Internal
internal value class DisposableValueHolder<T : Disposable> private constructor(private val value: AtomicReference<T?>) {

    constructor(value: T?) : this(AtomicReference(value))

    /**
     * Get current value
     */
    fun get(): T? = value.get()

    /**
     * Reset value and dispose previous one (if any)
     *
     * @param newValue New value
     */
    fun set(newValue: T?) {
        // The old value is cleared before disposal, so its own dispose callback finds nothing to
        // reset and cannot wipe the new value.
        value.getAndSet(null)?.let(Disposer::dispose)
        if (newValue == null) {
            return
        }
        // Sets the value only if no concurrent set stored another one first.
        if (!value.compareAndSet(null, newValue)) {
            Disposer.dispose(newValue)
            return
        }
        // When the new value is disposed elsewhere, the holder drops it, but only if it still
        // holds that same instance.
        Disposer.register(newValue) { value.compareAndSet(newValue, null) }
    }

    /**
     * Reset value and dispose previous one (if any)
     * Also register parent for new value
     *
     * @param newValue New value
     * @param parent Parent disposable
     */
    fun set(newValue: T, parent: Disposable) {
        set(newValue)
        Disposer.register(parent, newValue)
    }
}
