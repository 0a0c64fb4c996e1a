/*
 * Wraps a lambda as a toolbar button with the given text, tooltip and icon; each click passes its
 * event straight to the lambda.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.AnActionButton
import javax.swing.Icon

internal class DockerUiUtilsAddExtraActionClosure(
  @NlsContexts.Button
  text: String?,
  @NlsContexts.Tooltip
  description: String?,
  icon: Icon?,
  private val action: (AnActionEvent) -> Unit
) : AnActionButton(text, description, icon), DumbAware {

  /**
   * Update checks run on a background thread, and DumbAware keeps the button available during
   * indexing.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    action(e)
  }
}
