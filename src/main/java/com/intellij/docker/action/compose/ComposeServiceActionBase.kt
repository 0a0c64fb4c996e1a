/*
 * Base class for Compose service actions in the service view. `update` decides visibility and
 * enablement from the selected `ComposeServiceRuntime` targets, and `actionPerformed` runs the
 * subclass's `doActionPerformed` on each selected Compose service. A `ServerRuntimeException` from
 * one service is logged at debug level and shown as an error notification, and the loop then
 * continues with the next service.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.isContainsContainers
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.MessageType
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.containers.ContainerUtil

abstract class ComposeServiceActionBase protected constructor(private val myIsMultipleActionsEnabled: Boolean) : DumbAwareAction() {
  companion object {
    private val LOG = Logger.getInstance(ComposeServiceActionBase::class.java)
  }

  override fun update(e: AnActionEvent) {
    if (myIsMultipleActionsEnabled) {
      val serviceViews = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java)
                           .filterIsInstance<ComposeServiceRuntime>()
      // With no Compose services among the targets the action is hidden, and a single service
      // without containers hides it for the whole selection.
      val isEnabled = serviceViews.isNotEmpty() && ContainerUtil.and(serviceViews) { isContainsContainers(it) }
      e.presentation.isVisible = isEnabled
      e.presentation.isEnabled = isEnabled && ContainerUtil.and(serviceViews) { isEnabled(it) }
    } else {
      val serviceView = ServiceViewActionUtils.getTarget(e, ComposeServiceRuntime::class.java) as? ComposeServiceRuntime
      e.presentation.isVisible = serviceView != null && isContainsContainers(serviceView)
      // Visibility requires containers, but enablement depends only on `isEnabled`, which by
      // default rejects a null or orphaned runtime.
      e.presentation.isEnabled = isEnabled(serviceView)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  protected open fun isEnabled(serviceRuntime: ComposeServiceRuntime?): Boolean {
    return serviceRuntime != null && !serviceRuntime.isOrphans()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val targets = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java)
      .filterIsInstance<ComposeServiceRuntime>()
    // Runs on every selected Compose service whatever `myIsMultipleActionsEnabled` is, and the
    // filter drops targets that are not Compose services.
    targets.forEach { tryDoAction(it) }
  }

  private fun tryDoAction(serviceRuntime: ComposeServiceRuntime) {
    try {
      doActionPerformed(serviceRuntime)
    } catch (re: ServerRuntimeException) {
      LOG.debug(re)
      ComposeApplicationRuntime.COMPOSE_NOTIFIER.showMessage(re.message, MessageType.ERROR)
    }
  }

  @Throws(ServerRuntimeException::class)
  protected abstract fun doActionPerformed(serviceRuntime: ComposeServiceRuntime)
}
