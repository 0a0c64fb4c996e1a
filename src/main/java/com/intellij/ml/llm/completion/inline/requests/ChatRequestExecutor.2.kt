package com.intellij.ml.llm.completion.inline.requests

import com.intellij.ml.llm.completion.inline.CharSuspendingIterator
import com.intellij.ml.llm.completion.inline.accumulate
import com.intellij.ml.llm.completion.inline.asCharIterator
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion

/**
 * Logs every streamed chunk and the end of the stream, then returns an accumulating char iterator;
 * suspends until the first chunk has arrived.
 */
suspend fun Flow<String>.asCharIteratorWithLogging(): CharSuspendingIterator {
  return this
    .map { chunk ->
      logger.info("Chunk: `${chunk}`")
      // Chunks pass through unchanged; the map exists only for logging.
      chunk
    }
    .onCompletion { logger.info("No more chunks") }
    // peek waits for the first chunk before the iterator is handed out
    .asCharIterator().accumulate().also { it.peek() }
}

private val logger = Logger.getInstance(ChatRequestExecutor::class.java)
