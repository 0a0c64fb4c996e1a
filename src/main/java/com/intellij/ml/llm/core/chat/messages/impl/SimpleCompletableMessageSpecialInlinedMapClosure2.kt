package com.intellij.ml.llm.core.chat.messages.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The full text after each chunk of the upstream (full text, piece) pairs.
 */
internal class SimpleCompletableMessageSpecialInlinedMapClosure2(private val upstream: Flow<Pair<String, String>>) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    upstream.collect { collector.emit(it.first) }
  }
}
