/*
 * Turns a stream of text chunks into complete lines. Chunks build up in a buffer, and each
 * finished line is emitted with its trailing CR/LF removed. A partial line stays in the buffer
 * until more text arrives. Cancellation, checked per chunk and per line, or any non-content
 * message flushes the remaining text as a final line.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.util.TextRange

import kotlin.sequences.Sequence
import kotlin.sequences.generateSequence

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun Flow<CommonClientResponseBody.TextStream.Message>.transformToLines(isCancelled: () -> Boolean): Flow<HttpResponseLine> {
  return flow {
    // The buffer lives inside the flow, so each collection of the returned flow has its own.
    val lineBuffer = StringBuilder()
    collect { chunk ->
      if (isCancelled()) {
        if (lineBuffer.isNotEmpty()) {
          val msg = lineBuffer.toString()
          emit(HttpResponseLine(msg.trimEnd(::isEOLtoClean), true))
          lineBuffer.clear()
        }
      }
      else {
        when (chunk) {
          is CommonClientResponseBody.TextStream.Message.Content -> {
            lineBuffer.append(chunk.value)
            var lastOffset: TextRange? = null
            for (textRange in lineBuffer.splitLines()) {
              val msg = textRange.subSequence(lineBuffer).toString()
              val receivingCancelled = isCancelled()
              emit(HttpResponseLine(msg.trimEnd(::isEOLtoClean), receivingCancelled))
              if (receivingCancelled) {
                lineBuffer.delete(0, textRange.endOffset)
                return@collect
              }
              lastOffset = textRange
            }
            // Drops only the emitted lines: with the buffer "a\nb\nc", "a" and "b" are emitted and
            // "c" waits for more text.
            if (lastOffset != null) lineBuffer.delete(0, lastOffset.endOffset)
          }
          else -> {
            if (lineBuffer.isNotEmpty()) {
              val msg = lineBuffer.toString()
              emit(HttpResponseLine(msg.trimEnd(::isEOLtoClean), true))
            } else {
              // Marks the end with a null final line when no text is pending.
              emit(HttpResponseLine(null, true))
            }
          }
        }
      }
    }
  }
}

private fun CharSequence.findNextSpanFrom(from: Int = 0): TextRange? {
  val index = indexOf('\n', from)
  if (index == -1) return null
  // For "ab\ncd" starting at 0, this yields the range 0..3, which includes the newline.
  return TextRange(from, index + 1)
}

// ranges of the complete lines, each one including its trailing '\n'
internal fun CharSequence.splitLines(): Sequence<TextRange> {
  return generateSequence(seedFunction = { findNextSpanFrom() }, nextFunction = { findNextSpanFrom(it.endOffset) })
}

internal fun isEOLtoClean(c: Char?): Boolean = c != null && (c == '\n' || c== '\r')
