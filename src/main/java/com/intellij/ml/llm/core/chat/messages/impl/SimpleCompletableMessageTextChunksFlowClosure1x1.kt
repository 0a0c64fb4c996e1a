package com.intellij.ml.llm.core.chat.messages.impl

import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.atomic.AtomicReference

/**
 * Turns (full text, appended piece or null) into (full text, piece) and stops at the null that marks completion.
 * The first chunk a collection sees carries the whole text so far as its piece, so a late collector misses nothing.
 */
internal class SimpleCompletableMessageTextChunksFlowClosure1x1(private val first: AtomicReference<Boolean?>) :
  suspend (FlowCollector<Pair<String, String>>, Pair<String, String?>) -> Boolean {
  override suspend fun invoke(collector: FlowCollector<Pair<String, String>>, chunk: Pair<String, String?>): Boolean {
    val (text, appended) = chunk
    if (first.getAndSet(false) == true) {
      collector.emit(text to text)
    }
    else if (appended != null) {
      collector.emit(text to appended)
    }
    return appended != null
  }
}
