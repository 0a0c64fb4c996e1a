/*
 * Deletes all containers of one compose service after the user confirms a warning dialog. The
 * action is hidden in popup menus, and elsewhere the base class update decides. isEnabled accepts
 * any non-null service runtime.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages
import org.jetbrains.annotations.Nls

class ComposeDeleteServiceAction : ComposeServiceActionBase(true) {
  override fun update(e: AnActionEvent) {
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setEnabledAndVisible(false)
    }
    else {
      super.update(e)
    }
  }

  override fun doActionPerformed(serviceRuntime: ComposeServiceRuntime) {
    val size = serviceRuntime.countOfContainers
    // A service with no containers returns before any dialog opens, which also keeps
    // getUserConfirmation from ever seeing a count of zero.
    if (size == 0 || !getUserConfirmation(serviceRuntime.serviceName, size)) {
      return
    }
    serviceRuntime.deleteAllContainers()
  }

  override fun isEnabled(serviceRuntime: ComposeServiceRuntime?): Boolean {
    return serviceRuntime != null
  }

  private fun getUserConfirmation(serviceName: String, containerCount: Int): Boolean {
    var containersPiece: @Nls String
    when (containerCount) {
      // Zero is rejected because the caller already filters it out. For example, a count of 3
      // picks the plural message with 3 filled in.
      0 -> throw IllegalArgumentException()
      1 -> containersPiece = DockerBundle.message("DockerDeleteProvider.confirmation.container.one")
      else -> containersPiece = DockerBundle.message("DockerDeleteProvider.confirmation.container.many", containerCount)
    }
    // Any answer other than Yes counts as a refusal, so nothing is deleted.
    return Messages.YES == Messages.showYesNoDialog(
      null,
      DockerBundle.message("ComposeDeleteServiceAction.confirmation", containersPiece, serviceName),
      DockerBundle.message("DockerDeleteProvider.confirmation.title"),
      Messages.getWarningIcon()
    )
  }
}
