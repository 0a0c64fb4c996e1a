// Stand-in for the host platform's InlineCompletionEventType: the steps of an inline completion session that listeners hear of.
package com.intellij.codeInsight.inline.completion

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement

sealed interface InlineCompletionEventType {
  class Request(val request: InlineCompletionRequest) : InlineCompletionEventType

  class Show(val element: InlineCompletionElement, val i: Int) : InlineCompletionEventType

  class Completion(val cause: Throwable?) : InlineCompletionEventType

  class Change(val truncateTyping: Int) : InlineCompletionEventType

  object Insert : InlineCompletionEventType

  object Hide : InlineCompletionEventType

  object Empty : InlineCompletionEventType
}
