/*
 * Exposes a MutableStateFlow as a writable ObservableMutableProperty: reading and observing come
 * from the StateFlowToObservablePropertyAdapter base, while set writes straight into the flow.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

internal class MutableStateFlowToMutableObservableAdapter<T>(scope: CoroutineScope, ctx: CoroutineContext?, private val stateFlow: MutableStateFlow<T>) :
  StateFlowToObservablePropertyAdapter<T>(scope, ctx, stateFlow), ObservableMutableProperty<T> {
  override fun set(value: T) {
    stateFlow.value = value
  }
}
