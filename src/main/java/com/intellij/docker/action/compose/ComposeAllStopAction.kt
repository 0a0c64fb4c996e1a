/*
 * Stops every service of a selected compose application. The action is visible for any valid
 * application but enabled only while some service is running. If stopping throws
 * ServerRuntimeException, the exception is logged at debug level and its message is shown through
 * the compose notifier, so it does not propagate.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.MessageType
import com.intellij.remoteServer.util.ServerRuntimeException

class ComposeAllStopAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    if (runtime != null) {
      // An invalid runtime hides the action, and a valid one with nothing running shows it
      // disabled.
      val visible = runtime.isValidRuntime()
      e.getPresentation().setVisible(visible)
      e.getPresentation().setEnabled(visible && runtime.isAnyServiceRunning())
    }
    else {
      e.getPresentation().setEnabledAndVisible(false)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java) as? ComposeApplicationRuntime
    if (null == runtime || !runtime.isValidRuntime()) {
      return
    }
    try {
      runtime.stopAllServices()
    }
    catch (ex: ServerRuntimeException) {
      // The full exception goes only to the debug log, and the user sees just its message as an
      // error.
      LOG.debug(ex)
      ComposeApplicationRuntime.COMPOSE_NOTIFIER.showMessage(ex.message, MessageType.ERROR)
    }
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(ComposeAllStopAction::class.java)
  }
}
