/*
 * Shows a warning banner above editors for files whose names pass isDockerFileName when the plugin
 * identified by SH_PLUGIN_ID is missing or disabled, unless the application-wide do-not-show flag
 * is set. collectNotificationData decides this for each file and returns a Function that builds
 * one panel for each editor. The panel offers install when the plugin is unknown, enable when it
 * is present but disabled, and a dismiss link.
 */
package com.intellij.docker.dockerFile.notifications

import com.intellij.docker.dockerFile.utils.isDockerFileName
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import java.util.function.Function

class DockerMissingShellPluginNotificationProvider : EditorNotificationProvider {
  companion object {
    /**
     * Kept in the application-level PropertiesComponent, so dismissing the banner hides it in
     * every project.
     */
    private const val DO_NOT_SHOW_PROPERTY = "do.not.show.again.docker.missing.shell.plugin.notification"
    private const val SH_PLUGIN_ID = "com.jetbrains.sh"
  }

  override fun collectNotificationData(project: Project, file: VirtualFile) = if (!PropertiesComponent.getInstance().isTrueValue(
      DO_NOT_SHOW_PROPERTY)) {
    val fileName = file.name
    if (isDockerFileName(fileName)) {
      val pluginId = PluginId.getId(SH_PLUGIN_ID)
      val plugin = PluginManagerCore.getPlugin(pluginId)
      // A null plugin makes this false, so an uninstalled plugin still gets the banner; returning
      // null shows nothing.
      if (plugin?.isEnabled == true) {
        null
      }
      else {
        Function { fileEditor: FileEditor ->
          EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Warning).apply {
            text = message("DockerMissingShellPluginNotificationProvider.text")
            // A null plugin is not known to the plugin manager and must be installed; otherwise it
            // is installed but disabled.
            if (plugin == null) {
              createActionLabel(message("DockerMissingShellPluginNotificationProvider.install.plugin")) {
                // Once the install finishes, notifications are refreshed so that
                // collectNotificationData runs again and drops the banner.
                PluginsAdvertiser.installAndEnable(project, setOf(pluginId)) {
                  EditorNotifications.getInstance(project).updateAllNotifications()
                }
              }
            }
            else {
              createActionLabel(message("DockerMissingShellPluginNotificationProvider.enable.plugin")) {
                PluginManagerConfigurable.showPluginConfigurableAndEnable(project, setOf(plugin))
              }
            }
            createActionLabel(
              message("DockerMissingShellPluginNotificationProvider.do.not.show.again")
            ) {
              // The flag is set before the refresh, so the refresh finds it true and removes the
              // banner from every editor.
              PropertiesComponent.getInstance().setValue(DO_NOT_SHOW_PROPERTY, "true")
              EditorNotifications.getInstance(project).updateAllNotifications()
            }
          }
        }
      }
    }
    else null
  }
  else null
}
