/*
 * Adapts string chunks from iterables, iterators, channels and flows into suspending character
 * iterators, and adds helpers that wrap them with stop conditions or accumulation.
 */
package com.intellij.ml.llm.completion.inline

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.produceIn
import kotlin.coroutines.coroutineContext

fun Iterable<String>.asCharSuspendingIterator(): CharSuspendingIterator = iterator().asCharSuspendingIterator()

fun Iterator<String>.asCharSuspendingIterator(): CharSuspendingIterator = ChunksSuspendingIterator {
  if (hasNext()) next() else null
}

fun ReceiveChannel<String>.asCharSuspendingIterator(): CharSuspendingIterator = ChunksSuspendingIterator {
  // Once the channel is closed and drained, return null (or rethrow the close cause) without suspending on a receive.
  if (isClosedForReceive) {
    // A close cause is rethrown; a normal close yields null.
    receiveCatching().exceptionOrNull()?.let { throw it }
  } else {
    val result = receiveCatching()
    // A normal close returns null, a failed close rethrows its cause through getOrThrow, and
    // otherwise the received chunk is returned.
    if (result.isClosed && result.exceptionOrNull() == null) null else result.getOrThrow()
  }
}

fun CharSuspendingIterator.stopIn(lookAheadSize: Int, stop: (Char) -> Int): LookAheadCharSuspendingIterator {
  return LookAheadCharSuspendingIterator(this, lookAheadSize, stop)
}

fun CharSuspendingIterator.stopAt(lookAheadSize: Int, stop: (Char) -> Boolean): LookAheadCharSuspendingIterator {
  // Adapts a boolean predicate: true maps to 0 and false to -1.
  return stopIn(lookAheadSize) { if (stop(it)) 0 else -1 }
}

fun CharSuspendingIterator.accumulate(): CharSuspendingIterator {
  return AccumulatingCharSuspendingIterator(this)
}

fun CharSuspendingIterator.getAccumulatedText(): String {
  @Suppress("NAME_SHADOWING")
  var it = this
  // Follows the delegates inward and returns the nearest accumulator's text, or an empty string if
  // there is none.
  while (it is DelegatingCharSuspendingIterator) {
    if (it is AccumulatingCharSuspendingIterator) {
      return it.accumulatedText
    }
    it = it.delegate
  }
  return ""
}

suspend fun Flow<String>.asCharIterator(): CharSuspendingIterator {
  return asCharIterator(CoroutineScope(coroutineContext))
}

fun Flow<String>.asCharIterator(cs: CoroutineScope): CharSuspendingIterator {
  // Unlimited buffering keeps the flow collector from suspending on a slow reader; produceIn
  // starts collection in cs.
  return buffer(Channel.UNLIMITED).produceIn(cs).asCharSuspendingIterator()
}
