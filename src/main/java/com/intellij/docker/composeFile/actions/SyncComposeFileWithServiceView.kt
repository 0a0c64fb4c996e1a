/*
 * Toggles whether the Docker Compose YAML file in the current action context is kept in sync with
 * the Services view, using a shared registry from
 * ComposeFilesSynchronizedWithServiceView.getInstance(). update hides the action unless the
 * context file is a compose YAML file, then picks the icon and text by whether the registry
 * already holds that file. actionPerformed flips that state by adding or removing the file's URL.
 * Both methods read the file through getYAMLFile.
 */
package com.intellij.docker.composeFile.actions

import com.intellij.docker.compose.ComposeFilesSynchronizedWithServiceView
import com.intellij.docker.composeFile.isDockerComposeYamlFile
import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ex.TooltipDescriptionProvider
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.yaml.psi.YAMLFile

internal class SyncComposeFileWithServiceView : DumbAwareAction(), TooltipDescriptionProvider {

  override fun actionPerformed(e: AnActionEvent) {
    val composeFilesSync = ComposeFilesSynchronizedWithServiceView.getInstance()
    // Does nothing when there is no YAML file or it has no virtual file.
    val file = getYAMLFile(e)?.virtualFile ?: return
    // Membership is tested by VirtualFile, but adding and removing go by the file's URL.
    if (composeFilesSync.getFiles().contains(file)) {
      composeFilesSync.removeFile(file.url)
    } else {
      composeFilesSync.addFile(file.url)
    }
  }

  override fun update(e: AnActionEvent) {
    val yamlFile = getYAMLFile(e)

    // Non-compose YAML files are hidden as well, not just disabled.
    if (yamlFile == null || !isDockerComposeYamlFile(yamlFile)) {
      e.presentation.isVisible = false
      return
    }

    val composeFilesSync = ComposeFilesSynchronizedWithServiceView.getInstance()
    e.presentation.isVisible = true

    if (composeFilesSync.getFiles().contains(yamlFile.virtualFile)) {
      e.presentation.icon = AllIcons.Actions.StopRefresh
      e.presentation.text = DockerComposeBundle.message("SyncComposeFileWithServiceView.disable.sync.text")
      e.presentation.description = ""
    } else {
      e.presentation.icon = AllIcons.Actions.Refresh
      e.presentation.text = DockerComposeBundle.message("SyncComposeFileWithServiceView.enable.sync.text")
      e.presentation.description = DockerComposeBundle.message("SyncComposeFileWithServiceView.enable.sync.description")
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update runs on a background thread.
    return ActionUpdateThread.BGT
  }

  private fun getYAMLFile(e: AnActionEvent) : YAMLFile? {
    // The safe cast yields null both when no PSI file is present and when it is not YAML.
    return e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile?
  }
}
