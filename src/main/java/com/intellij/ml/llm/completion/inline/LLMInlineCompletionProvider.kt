package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionUsageTracker
import com.intellij.openapi.actionSystem.DataKey

/**
 * A DirectCall whose data context sets this key to true is treated as automatic.
 */
internal val AUTO_EVENT_MARKER = DataKey.create<Boolean>("LLMInlineCompletionProvider.AUTO_EVENT_MARKER")

internal fun InlineCompletionRequest.asLLMCompletionContext(): InlineCodeCompletionContext {
  val project = file.project
  val language = file.language
  return InlineCodeCompletionContext(project, language, editor, endOffset, editor.caretModel.currentCaret.logicalPosition.column,
                                                      InlineCompletionUsageTracker.getRequestId(this), event.isAutomaticEvent())
}

/**
 * Other event types, or a marker that is absent or false, count as manual.
 */
private fun InlineCompletionEvent.isAutomaticEvent(): Boolean {
  return (this as? InlineCompletionEvent.DirectCall)?.context?.getData(AUTO_EVENT_MARKER) == true
}

/**
 * The sync publisher delivers each call on the calling thread to all subscribers on the project
 * bus before it returns.
 */
internal val InlineCodeCompletionContext.publisher: LLMInlineCompletionListener get() = project.messageBus.syncPublisher(LLMInlineCompletionListener.TOPIC)
