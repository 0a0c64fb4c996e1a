/*
 * Builds the editor banner that promotes Kubernetes support for a YAML file. The editor
 * notification framework calls it as a Function. It picks a banner style by IDE edition. It then
 * offers either to install the Kubernetes plugin or, when a commercial IDE is known for this
 * product code, to open that IDE's download page. An ignore action is always added, and it stores
 * the dismissal so the provider stops suggesting, then refreshes all notifications so the banner
 * disappears.
 */
package com.intellij.docker.kubernetes

import com.intellij.ide.IdeBundle.message
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.FUSEventSource
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginAdvertiserService
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotifications
import java.util.function.Function

internal class KubernetesPluginSuggestion(val project: Project,
                                          val thisProductCode: String) :
  Function<FileEditor, EditorNotificationPanel> {
  override fun apply(fileEditor: FileEditor): EditorNotificationPanel {
    val status = if (PluginAdvertiserService.isCommunityIde()) EditorNotificationPanel.Status.Promo else EditorNotificationPanel.Status.Info
    val panel = EditorNotificationPanel(fileEditor, status)

    val suggestedIdeCode = PluginAdvertiserService.getSuggestedCommercialIdeCode(thisProductCode)
    val suggestedCommercialIde = PluginAdvertiserService.getIde(suggestedIdeCode)
    // A null IDE means no commercial alternative is known for this product, so the plugin is
    // offered for installation in the current IDE.
    if (suggestedCommercialIde == null) {
      panel.setText(message("plugins.advertiser.plugins.found", "Kubernetes"))
      panel.createActionLabel(message("plugins.advertiser.action.install.plugin.name", "Kubernetes")) {
        val pluginIds = listOf("com.intellij.kubernetes")
        FUSEventSource.EDITOR.logInstallPlugins(pluginIds, project)
        PluginsAdvertiser.installAndEnable(
          project,
          pluginIds.map(PluginId::getId).toSet(), true) {
          // Refreshing after installation makes the provider check again, and with the plugin
          // present it returns null, so the banner goes away.
          EditorNotifications.getInstance(project).updateAllNotifications()
        }
      }
    }
    else {
      panel.setText(message("plugins.advertiser.extensions.supported.in.ultimate", "Kubernetes", suggestedCommercialIde.name))

      panel.createActionLabel(message("plugins.advertiser.action.try.ultimate", suggestedCommercialIde.name)) {
        FUSEventSource.EDITOR.openDownloadPageAndLog(project, suggestedCommercialIde.downloadUrl, PluginId.getId("com.intellij.kubernetes"))
      }
    }
    panel.createActionLabel(message("plugins.advertiser.action.ignore.ultimate")) {
      FUSEventSource.EDITOR.logIgnoreExtension(project)
      // The flag must be stored before the refresh, otherwise the provider would still return a
      // suggestion.
      dismissPluginSuggestion()
      EditorNotifications.getInstance(project).updateAllNotifications()
    }
    return panel
  }
}
