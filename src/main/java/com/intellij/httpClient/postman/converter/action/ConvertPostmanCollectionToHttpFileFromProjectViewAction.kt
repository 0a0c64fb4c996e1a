/*
 * Adds a project-view action that appears only for JSON files recognised as Postman collections.
 * When used, it passes the selected file to the conversion dialog service, which handles the rest.
 */
package com.intellij.httpClient.postman.converter.action

import com.intellij.httpClient.postman.converter.ShowPostmanConversionDialogService
import com.intellij.httpClient.postman.converter.isPostmanCollectionFile
import com.intellij.json.JsonFileType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAware

class ConvertPostmanCollectionToHttpFileFromProjectViewAction : AnAction(), DumbAware {
  /**
   * The update check runs on a background thread instead of the EDT.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // With no single PSI file in the context, such as a directory selection, the action is hidden
    // and disabled.
    e.presentation.isEnabledAndVisible = e.getData(CommonDataKeys.PSI_FILE)?.let { psiFile ->
      psiFile.fileType == JsonFileType.INSTANCE && isPostmanCollectionFile(psiFile.project, psiFile.virtualFile)
    } ?: false
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Returns without doing anything if the event lacks a file or project.
    val psiFile = e.getData(CommonDataKeys.PSI_FILE) ?: return
    val project = e.getData(CommonDataKeys.PROJECT) ?: return
    project.service<ShowPostmanConversionDialogService>().show(psiFile.virtualFile)
  }
}
