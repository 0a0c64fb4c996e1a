/*
 * Opens the environment file, public or private as fixed at construction, that declares the given
 * environment name for the event's file. Both update and actionPerformed repeat the lookup through
 * findEnvFileByEvent, so the action is enabled exactly when that lookup finds the chosen file.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbAware
import org.jetbrains.annotations.Nls

/**
 * Opens the public or private environment file that declares [envName] for the event's file.
 */
internal class EditEnvFileAction(@Nls text: String, private val isPrivate: Boolean, private val envName: String) : AnAction(text), DumbAware {
  /**
   * Runs update on a background thread, where this lookup happens.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = findEnvFileByEvent(e, envName)?.getFile(isPrivate) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = findEnvFileByEvent(e, envName)?.getFile(isPrivate)?.virtualFile ?: return
    OpenFileDescriptor(project, file).navigate(true)
  }
}
