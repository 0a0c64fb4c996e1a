/*
 * Swaps this state presentation's base button for an inline error message, optionally followed by
 * a clickable link. A Throwable is reduced to an error descriptor, and the handler builds a button
 * from it. On the project's coroutine scope the handler optionally waits, then returns to the EDT
 * to display the button. Displaying caches the button, makes it current, notifies listeners and
 * moves to errorState, but only while the state matches showState, if one is set. A link click
 * either calls onRetry or runs the descriptor's action and then redisplays the cached button.
 */
package com.intellij.ml.llm

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.SpacePresentation
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.icons.AllIcons
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.grazieAPI.ErrorStateAction
import com.intellij.ml.llm.core.grazieAPI.ErrorStateDescriptor
import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.ml.llm.core.grazieAPI.getErrorDescriptor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBUI
import java.awt.Point
import java.awt.event.MouseEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * LLM state presentation where exception can be shown at [showState]
 * @param basePresentation base presentation that will be used when state is [initialState]
 * @param initialState initial state of the presentation
 * @param errorState state that is set once exception is shown
 * @param showState if not null, exception is shown only while the state equals it
 */
open class LLMExceptionHandlingPresentation<T>(
  private val editor: Editor, basePresentation: LLMOnHoverButton, initialState: T, private val errorState: T,
  private val showState: T?,
) : LLMStatePresentation<T>(editor, basePresentation, initialState) {
  /**
   * Last error button shown, so it can be displayed again once a non-retry action finishes.
   */
  protected var cachedExceptionPresentation: LLMOnHoverButton? = null
  /**
   * Set only on a link click: false for a default retry, true for any other action, and only when
   * the editor has a project.
   */
  protected var disposeAfterClicked : Boolean? = null // null if nothing was clicked yet

  private fun getExceptionButton(
    exceptionText: ErrorStateDescriptor,
    onRetry: ((Editor) -> Unit)? = null,
  ): LLMOnHoverButton {
    val errorIcon = AllIcons.General.BalloonError
    val factory = PresentationFactory(editor)
    val ideErrorAttributes = editor.colorsScheme.getAttributes(ConsoleViewContentType.ERROR_OUTPUT_KEY)
    val retryAttributes = editor.colorsScheme.getAttributes(EditorColors.REFERENCE_HYPERLINK_COLOR)
    val hoveredRetryAttributes = editor.colorsScheme.getAttributes(CodeInsightColors.HYPERLINK_ATTRIBUTES)
    val errorMessage = LLMTextWithIconPresentation(
      editor,
      LLMTextPresentation(editor, exceptionText.text, false, ideErrorAttributes), errorIcon
    )
    if (exceptionText is ErrorStateDescriptor.Actionable) {
      // The link is drawn after the message, so any point at or beyond the message width counts as
      // the link. For a 120 px message, x = 130 is a link hit and x = 50 is not.
      val isRetry: (MouseEvent, Point) -> Boolean = { _, translated -> translated.x >= errorMessage.width }
      // Returns whether the click landed on the link, so clicks on the message text report false.
      val onClick: (MouseEvent, Point) -> Boolean = { e, translated ->
        val retry = isRetry(e, translated)
        if (retry) {
          if (exceptionText.action is ErrorStateAction.DefaultRetry) {
            disposeAfterClicked = false
            onRetry?.let { it(editor) }
          } else {
            // Without a project the action does not run and disposeAfterClicked keeps its previous
            // value.
            editor.project?.let {
              disposeAfterClicked = true
              // The action runs on the service scope, away from the EDT.
              AIAssistantServiceScope.getScope(it).launch {
                exceptionText.action.doAction(it, null)
                withContext(Dispatchers.EDT) {
                  // showException requires the EDT. It reads the field when the action completes,
                  // so whichever button is cached at that moment is shown.
                  cachedExceptionPresentation?.let { showException(it) }
                }
              }
            }
          }
        }
        retry
      }

      // The plain and hovered versions differ only in how the link text is styled.
      val retryButton = LLMTextPresentation(editor, exceptionText.linkText, false, retryAttributes, true)
      val retryButtonHovered = LLMTextPresentation(editor, exceptionText.linkText, true, hoveredRetryAttributes)
      val presentation =
        factory.seq(errorMessage, SpacePresentation(JBUI.scale(5), editor.lineHeight), retryButton)
      val hoveredPresentation =
        factory.seq(errorMessage, SpacePresentation(JBUI.scale(5), editor.lineHeight), retryButtonHovered)

      return LLMOnHoverButton(presentation, hoveredPresentation, onClick, isRetry)
    } else {
      // Without an action there is no link or click handler, so the plain and hovered versions
      // look the same.
      val presentation = factory.seq(errorMessage, SpacePresentation(JBUI.scale(5), editor.lineHeight))
      val hoveredPresentation = factory.seq(errorMessage, SpacePresentation(JBUI.scale(5), editor.lineHeight))

      return LLMOnHoverButton(presentation, hoveredPresentation)
    }
  }

  @RequiresEdt
  fun handleException(error: Throwable, delayUI: Boolean = false, onRetry: ((Editor) -> Unit)? = null) {
    Logger.getInstance(LLMOnHoverButton::class.java).warn(error)
    // Errors that yield no descriptor fall back to the default descriptor.
    val errorDescriptor = error.getErrorDescriptor() ?: ErrorStateDescriptor.Default
    handleException(errorDescriptor, delayUI, onRetry)
  }

  @RequiresEdt
  fun handleException(errorStateDescriptor: ErrorStateDescriptor, delayUI: Boolean = false, onRetry: ((Editor) -> Unit)? = null) {
    val exceptionButton = getExceptionButton(errorStateDescriptor, onRetry)
    // If the editor has no project, nothing is shown.
    editor.project?.let {
      LLMCoroutineScope.getScope(it).launch {
        if (delayUI) {
          // The 200 ms wait happens in the coroutine, so the EDT is not blocked.
          delay(200)
        }
        withContext(Dispatchers.EDT) {
          // The coroutine may resume off the EDT, so the call is switched back before touching the
          // presentation.
          showException(exceptionButton)
        }
      }
    }
  }
  @RequiresEdt
  fun showException(exceptionPresentation: LLMOnHoverButton) {
    // With a null showState the error is shown in any state. Otherwise a mismatched state drops it
    // silently, and nothing is cached.
    showState?.let {
      if (state != it) {
        return
      }
    }

    cachedExceptionPresentation = exceptionPresentation
    currentPresentation = exceptionPresentation
    presentationChangedListeners.forEach { it() }
    // Listeners run before the state changes, so they still observe the previous state.
    state = errorState
  }
}
