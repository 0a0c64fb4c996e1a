/*
 * Adapts a StateFlow into a read-only observable property. A coroutine launched at construction
 * collects the flow and fires a change event for each collected value, while get reads the flow's
 * current value directly.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.openapi.observable.properties.AbstractObservableProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.CoroutineContext

internal open class StateFlowToObservablePropertyAdapter<T>(
  scope: CoroutineScope,
  ctx: CoroutineContext?,
  private val stateFlow: StateFlow<T>
) : AbstractObservableProperty<T>() {
    init {
        // Collection lasts until the scope is cancelled; a StateFlow emits its current value
        // first, so listeners get an initial event.
        scope.launch {
            stateFlow.collect { value ->
                // Fire change events on the given context, if any
                ctx?.let { context ->
                    withContext(context) {
                        fireChangeEvent(value)
                    }
                } ?: fireChangeEvent(value)
            }
        }
    }

    override fun get(): T = stateFlow.value
}
