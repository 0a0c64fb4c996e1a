/*
 * Turns failures into modal error dialogs. createGrazieLogInExceptionHandler returns a callback
 * bound to a fresh child of the parent scope and cancels the previous scope, so only the latest
 * callback still shows dialogs. Each callback launches onException on the EDT, which picks title,
 * message and icon by exception type.
 */
package com.intellij.ml.llm.core.chat.ui

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.AIAssistantForbiddenException
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.childScope
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class AIAssistantExceptionHandler(
  private val project: Project,
  private val parentScope: CoroutineScope,
) {

  /**
   * Scope of the most recently created handler, replaced and cancelled on each new call.
   */
  private var lastExceptionScope: CoroutineScope? = null

  fun createGrazieLogInExceptionHandler(): (Throwable) -> Unit {
    val scope = parentScope.childScope()
    // Cancelling the old scope stops its pending launches, so an earlier callback invoked later
    // shows nothing.
    lastExceptionScope?.cancel()
    lastExceptionScope = scope
    // The callback may be called from any thread; the dialog work is switched to the EDT.
    return { exception -> scope.launch(Dispatchers.EDT) { onException(exception) } }
  }

  @RequiresEdt
  private fun onException(exception: Throwable) {
    ThreadingAssertions.assertEventDispatchThread()
    val toolwindow = AIAssistantToolWindowFactory.getToolWindow(project)

    var title = LLMBundle.message("ai.assistant.grazie.login.error.title")
    var message: String
    var icon: Icon = Messages.getErrorIcon()

    // Branches are checked in order, and any unmatched type, including other HTTP statuses, gets
    // the unknown message; only 451 and 500 change the title.
    when (exception) {
      is HTTPStatusException.Unauthorized -> {
        message = LLMBundle.message("ai.assistant.grazie.login.error.401")
      }
      is HTTPStatusException.Forbidden -> {
        message = LLMBundle.message("ai.assistant.grazie.login.error.403")
      }
      is HTTPStatusException.TooManyRequests -> {
        message = LLMBundle.message("ai.assistant.grazie.login.error.429")
      }
      is HTTPStatusException.NotFound -> {
        message = LLMBundle.message("ai.assistant.grazie.login.error.404")
      }
      is HTTPStatusException.UnavailableForLegalReasons -> {
        title = LLMBundle.message("ai.assistant.grazie.login.error.451.title")
        message = LLMBundle.message("ai.assistant.grazie.login.error.451.message")
      }
      is HTTPStatusException.InternalServerError -> {
        // The default error icon is replaced only when the project's tool window is found.
        toolwindow?.let {
          icon = AIAssistantUIUtil.getMessageDialogIcon(it.component)
        }
        title = LLMBundle.message("ai.assistant.grazie.login.error.500.title")
        message = LLMBundle.message("ai.assistant.grazie.login.error.500.message")
      }
      is AIAssistantForbiddenException -> {
        // Picks the project message for a project-level exception level, otherwise the machine
        // message.
        message = if (exception.level.isProjectLevel) {
          LLMBundle.message("llm.error.killswitch.project")
        }
        else {
          LLMBundle.message("llm.error.killswitch.machine")
        }
      }
      else -> {
        message = LLMBundle.message("ai.assistant.grazie.login.error.unknown")
      }
    }

    // A single OK button, with index 0 as the default.
    Messages.showDialog(
      project,
      message,
      title,
      arrayOf(Messages.getOkButton()),
      0,
      icon
    )
  }
}
