/*
 * Extension functions that wrap a StateFlow or MutableStateFlow as IntelliJ observable properties,
 * taking the scope that owns the collecting coroutine and an optional context in which change
 * events are fired.
 */
@file:JvmName("StateFlowToObservablePropertyAdapterKt")

package com.intellij.ml.llm.core.chat.ui

import com.intellij.openapi.observable.properties.AbstractObservableProperty
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.CoroutineContext

/**
 * Returns the read-only adapter; when ctx is null, events fire in the context the collecting
 * coroutine already runs in.
 */
@Deprecated("Use ComponentPredicateKt.predicate instead, ObservableProperty can be removed later")
fun <T> StateFlow<T>.asObservable(scope: CoroutineScope, ctx: CoroutineContext? = null):
        AbstractObservableProperty<T> = StateFlowToObservablePropertyAdapter(scope, ctx, this)

/**
 * Kotlin picks this overload for a MutableStateFlow receiver because it is more specific, so
 * mutable flows get a mutable property.
 */
@Deprecated("Use ComponentPredicateKt.predicate instead, ObservableProperty can be removed later")
fun <T> MutableStateFlow<T>.asObservable(scope: CoroutineScope, ctx: CoroutineContext? = null):
        ObservableMutableProperty<T> = MutableStateFlowToMutableObservableAdapter(scope, ctx, this)
