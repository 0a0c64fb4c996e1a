/*
 * Writes the text that a streamed LLM response puts between a start marker and an end marker into
 * an editor document. Chunks accumulate in the shared suggestion buffer, and the shared state
 * moves from WAITING_TO_START to IN_PROGRESS once the start marker appears. The shared endOffset
 * marks where the next text goes and must be non-null before chunks arrive. When the end marker is
 * seen, any part of it already written is removed and finish(true) is called.
 */
package com.intellij.ml.llm.intentions.internal.editor

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.models.requestResponse.LLMResponseChoice
import com.intellij.ml.llm.core.models.requestResponse.LLMStreamingRequestConsumer
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicReference

internal class StreamingCompletionConsumer(
  private val project: Project,
  private val intention: CodeCompletionUnderCommentIntention,
  private val suggestion: StringBuilder,
  private val streamingState: AtomicReference<CodeCompletionUnderCommentIntention.StreamingState?>,
  private val startCommentText: String,
  private val endOffset: AtomicReference<Int?>,
  private val editor: Editor,
  private val newLineIndent: String,
  private val endCommentText: String,
) : LLMStreamingRequestConsumer() {
  override fun run(choice: LLMResponseChoice): Boolean {
    WriteCommandAction.runWriteCommandAction(
      project,
      LLMBundle.message("intentions.write.documentation.write.action.name"),
      intention.writeActionGroupId,
      Runnable {
        // Every chunk runs the streaming-started listeners, but the list is then replaced with an
        // empty one, so each listener fires only once.
        for (it in intention.onStreamingStartedListeners) {
          it.invoke()
        }
        intention.onStreamingStartedListeners = ArrayList()
      }
    )
    suggestion.append(choice.text)

    val currentSuggestion = suggestion.toString()

    when (streamingState.get()) {
      CodeCompletionUnderCommentIntention.StreamingState.IN_PROGRESS -> {
        if (currentSuggestion.lowercase().contains(endCommentText)) {
          // The min caps the start at the length before this chunk, so insertedMarkerPart holds
          // only marker text that earlier chunks already inserted: with prior text "code<e", chunk
          // "nd>" and marker "<end>", it is "<e".
          val markerStart = minOf(currentSuggestion.lowercase().indexOf(endCommentText), currentSuggestion.length - choice.text.length)
          val insertedMarkerPart = currentSuggestion.substring(markerStart, currentSuggestion.length - choice.text.length)
          if (insertedMarkerPart.isNotEmpty()) {
            WriteCommandAction.runWriteCommandAction(
              project,
              LLMBundle.message("intentions.write.documentation.write.action.name"),
              intention.writeActionGroupId,
              Runnable {
                val end = endOffset.get()!!
                // That part is deleted only if the document still ends with it just before
                // endOffset, and endOffset is then pulled back by its length.
                if (editor.document.charsSequence.subSequence(0, end).endsWith(insertedMarkerPart)) {
                  editor.document.deleteString(end - insertedMarkerPart.length, end)
                  endOffset.set(end - insertedMarkerPart.length)
                }
              }
            )
          }
          finish(true)
          return true
        }
        // With no end marker yet, the chunk is inserted at endOffset, which advances by the count
        // insertStreaming returns.
        endOffset.set(endOffset.get()!! + intention.insertStreaming(project, choice.text, editor.document, newLineIndent, endOffset.get()!!))
      }

      CodeCompletionUnderCommentIntention.StreamingState.WAITING_TO_START -> {
        if (currentSuggestion.contains(startCommentText)) {
          streamingState.set(CodeCompletionUnderCommentIntention.StreamingState.IN_PROGRESS)
          var text = choice.text
          var toInsert = ""
          // Keep only the tail of the chunk that comes after the end of the start comment
          for (i in text.indices) {
            val startAfterRemoving = text.substring(0, text.length - i)
            if (startCommentText.endsWith(startAfterRemoving)) break
            toInsert = text.substring(text.length - 1 - i)
          }
          if (toInsert.isNotEmpty()) {
            endOffset.set(endOffset.get()!! + intention.insertStreaming(project, toInsert, editor.document, newLineIndent, endOffset.get()!!))
          }
        }
      }
      else -> {}
    }

    return true
  }
}
