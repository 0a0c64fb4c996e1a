// Stand-in for the host platform's InlineCompletionHandler: runs the first enabled provider for an event and tells listeners of each step.
package com.intellij.codeInsight.inline.completion

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class InlineCompletionHandler(private val scope: CoroutineScope) {
  private val listeners = CopyOnWriteArrayList<InlineCompletionEventListener>()

  /**
   * The elements shown for the last request.
   */
  val shownElements: MutableList<InlineCompletionElement> = CopyOnWriteArrayList()

  fun addEventListener(listener: InlineCompletionEventListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable, Disposable { listeners.remove(listener) })
  }

  /**
   * Here elements are only kept and announced, never drawn in the editor, and an earlier job keeps
   * running; the platform's handler renders the suggestion and ends the session it replaces.
   */
  fun invoke(event: InlineCompletionEvent): Job? {
    val provider = InlineCompletionProvider.EP_NAME.extensionList.firstOrNull { it.isEnabled(event) } ?: return null
    val request = event.toRequest() ?: return null
    shownElements.clear()
    return scope.launch {
      fire(InlineCompletionEventType.Request(request))
      try {
        provider.getSuggestion(request).suggestionFlow.collect {
          shownElements.add(it)
          fire(InlineCompletionEventType.Show(it, shownElements.size - 1))
        }
        fire(InlineCompletionEventType.Completion(null))
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        fire(InlineCompletionEventType.Completion(e))
      }
      if (shownElements.isEmpty()) {
        fire(InlineCompletionEventType.Empty)
      }
    }
  }

  private fun fire(event: InlineCompletionEventType) {
    listeners.forEach { it.on(event) }
  }
}
