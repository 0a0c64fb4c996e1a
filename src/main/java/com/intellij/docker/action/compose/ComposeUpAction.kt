/*
 * Builds a Deploy or Start group whose children come from `DockerComposeServiceActions` for the
 * selected Compose service or application, run with the default Run executor. `createActions`
 * feeds both `getChildren` and `actionPerformed`, so a direct click runs the first entry of the
 * same list the popup shows. When exactly one child is active, the group behaves as a plain button
 * with no dropdown icon or submenu.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.compose.DockerComposeServiceActions
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.isContainsContainers
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.openapi.actionSystem.ActionGroupUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.ActionMenu
import com.intellij.remoteServer.CloudBundle
import com.intellij.util.containers.nullize

class ComposeUpAction : NonTrivialActionGroup() {
  override fun actionPerformed(e: AnActionEvent) {
    val actions = createActions(e)
    if (actions != null) {
      // Only the first created action runs; when there are none the click does nothing.
      actions.firstOrNull()?.actionPerformed(e)
    }
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.isPopupGroup = true

    val allActions = ActionGroupUtil.getActiveActions(this, e)
    // `take(3)` stops the count early, and only a size of 1 counts as single, so 2 or 3 active
    // children give false.
    val isSingleAction = allActions.take(3).size() == 1

    e.presentation.isPerformGroup = isSingleAction
    e.presentation.putClientProperty(ActionButton.HIDE_DROPDOWN_ICON, isSingleAction)
    e.presentation.putClientProperty(ActionMenu.SUPPRESS_SUBMENU, isSingleAction)

    val deployment = ServiceViewActionUtils.getTarget(e, DockerRuntimeBase::class.java) as? DockerRuntimeBase

    if (deployment is ComposeServiceRuntime) {
      e.presentation.icon = AllIcons.Actions.Execute
      e.presentation.text = DockerBundle.message("action.Docker.RemoteServers.StartComposeService.text")
    }
    else {
      e.presentation.icon = AllIcons.Nodes.Deploy
      e.presentation.text = CloudBundle.message("action.Servers.Deploy.text")
    }
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    if (e != null) {
      val actions = createActions(e)
      if (actions != null) {
        return actions
      }
    }

    // With no event, or no actions for the target, the group falls back to its own children.
    return super.getChildren(e)
  }

  private fun createActions(e: AnActionEvent): Array<AnAction>? {
    val project = e.project ?: return null
    val deployment = ServiceViewActionUtils.getTarget(e, DockerRuntimeBase::class.java) as? DockerRuntimeBase ?: return null

    val helper = DockerRunConfigurationCreator(project, DefaultRunExecutor.getRunExecutorInstance())
    val file = deployment.computeVirtualFile()
    val server = deployment.context.server

    if (deployment is ComposeServiceRuntime) {
      // A service that already has containers, or has no compose file, gets null, and `nullize`
      // also turns an empty action list into null so it falls back as well.
      return if (!isContainsContainers(deployment) && file != null) {
        DockerComposeServiceActions.ForSingleService(deployment.serviceName, helper, file, server).createActions().nullize()?.toTypedArray()
      }
      else null
    }

    if (deployment is ComposeApplicationRuntime && deployment.isValidRuntime() && file != null) {
      return DockerComposeServiceActions.ForAllServices(helper, file, server).createActions().nullize()?.toTypedArray()
    }

    return null
  }
}
