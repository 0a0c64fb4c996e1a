/*
 * Collects the state flow until cancelled, since collecting a StateFlow never completes. Each
 * value's action runs on the EDT with any modality, so it also runs while modal dialogs are open.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

internal suspend fun <T> StateFlow<T>.stateFlowCollect(action: (value: T) -> Unit) {
  collect { value ->
    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      action(value)
    }
  }
}
