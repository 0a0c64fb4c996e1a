/*
 * Shows an assistant icon in the gutter on the line of an inline completion request after a
 * one-second delay, and removes it when the completion session ends. Callers pass a context to
 * show, which stores it in a state flow; a collector started at construction runs showGutterIcon
 * for each non-null value. While a display runs, this service listens to the editor's completion
 * events. Hide, Insert or Empty resets the flow to null, which cancels the display and removes its
 * highlighter.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.InlineCompletion
import com.intellij.codeInsight.inline.completion.InlineCompletionEventListener
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType.Change
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType.Completion
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType.Empty
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType.Hide
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType.Insert
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType.Request
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType.Show
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CancellationException
import javax.swing.Icon
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service
internal class LLMInlineCompletionGutterListener(private val cs: CoroutineScope) : InlineCompletionEventListener {
  companion object {
    fun getInstance(): LLMInlineCompletionGutterListener = service<LLMInlineCompletionGutterListener>()
  }

  /**
   * Null means no icon should be shown; because a StateFlow skips values equal to its current one,
   * assigning an equal context again does not restart the display.
   */
  val currentContext: MutableStateFlow<InlineCodeCompletionContext?> = MutableStateFlow(null)

  init {
    cs.launch(CoroutineName("LLMInlineCompletionGutterListener")) {
      // collectLatest cancels the running showGutterIcon whenever a new value arrives, so at most
      // one display is active; a null value only cancels and starts nothing.
      currentContext.collectLatest { context ->
        context ?: return@collectLatest
        showGutterIcon(context)
      }
    }
  }

  fun show(context: InlineCodeCompletionContext) {
    currentContext.value = context
  }

  /**
   * Returns at once if the editor has no inline completion handler; cancellation during the delay
   * disposes the listener without ever showing an icon.
   */
  suspend fun showGutterIcon(context: InlineCodeCompletionContext) {
    val handler = InlineCompletion.getHandlerOrNull(context.editor) ?: return
    val disposable = Disposer.newDisposable()
    try {
      // The registration is tied to the disposable released in the finally block, so this
      // handler's events reach on() only while this run is active.
      handler.addEventListener(this, disposable)
      delay(1.seconds)
      withContext(Dispatchers.EDT) {
        val highlighter = showIcon(context) ?: return@withContext
        try {
          // The icon stays until a new context or a null from on() cancels this coroutine; the
          // catch then removes it while still on the EDT.
          awaitCancellation()
        }
        catch (ce: CancellationException) {
          hideIcon(context, highlighter)
        }
      }
    }
    finally {
      Disposer.dispose(disposable)
    }
  }

  /**
   * Clearing the context on Hide, Insert or Empty cancels the active display and so removes its
   * icon.
   */
  override fun on(event: InlineCompletionEventType) {
    when (event) {
      is Request, is Completion, is Change, is Show -> {}
      is Hide, is Insert, is Empty -> {
        currentContext.value = null
      }
    }
  }

  /**
   * Equality and hash come from the context alone; the popup menu offers the settings action for
   * the context's project.
   */
  private class Renderer(val context: InlineCodeCompletionContext) : GutterIconRenderer() {
    override fun equals(other: Any?) = other is Renderer && other.context == context
    override fun hashCode(): Int = context.hashCode()

    override fun getIcon(): Icon = MLLlmIcons.AiAssistantColored
    override fun getTooltipText(): String = LLMInlineCompletionProviderPresentation.getTooltipText()
    override fun getPopupMenuActions(): ActionGroup = DefaultActionGroup(LLMInlineCompletionProviderPresentation.settingsAction(context.project))
  }

  internal fun hideIcon(context: InlineCodeCompletionContext, highlighter: RangeHighlighterEx?) {
    highlighter ?: return
    // Passing false keeps removal from creating a markup model for the document.
    val mm = DocumentMarkupModel.forDocument(context.editor.document, context.project, false)
    mm.removeHighlighter(highlighter)
  }

  internal fun showIcon(context: InlineCodeCompletionContext): RangeHighlighterEx? {
    val document = context.editor.document
    val mm = DocumentMarkupModel.forDocument(document, context.project, true) as? MarkupModelEx ?: return null
    val lineNumber = document.getLineNumber(context.offset)
    // Only one gutter icon per line: if the line already has one, for example a breakpoint,
    // nothing is added, and hideIcon later receives null and does nothing.
    if (hasIconAtLine(mm, document, lineNumber)) {
      return null
    }

    // A persistent line highlighter moves with its line as the document is edited.
    val highlighter = mm.addPersistentLineHighlighter(null, lineNumber, 3001) ?: return null
    highlighter.gutterIconRenderer = Renderer(context)
    return highlighter
  }

  private fun hasIconAtLine(mm: MarkupModelEx, document: Document, lineNumber: Int): Boolean {
    val lineStartOffset = document.getLineStartOffset(lineNumber)
    val lineEndOffset = document.getLineEndOffset(lineNumber)
    // Processing stops and returns false at the first highlighter with a gutter renderer, so the
    // negation is true exactly when such a highlighter overlaps the line.
    return !mm.processRangeHighlightersOverlappingWith(lineStartOffset, lineEndOffset) {
      it.gutterIconRenderer == null
    }
  }
}
