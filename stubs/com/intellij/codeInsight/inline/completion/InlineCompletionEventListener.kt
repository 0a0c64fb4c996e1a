// Stand-in for the host platform's InlineCompletionEventListener: hears the steps of an editor's inline completion session.
package com.intellij.codeInsight.inline.completion

import java.util.EventListener

interface InlineCompletionEventListener : EventListener {
  fun on(event: InlineCompletionEventType)
}
