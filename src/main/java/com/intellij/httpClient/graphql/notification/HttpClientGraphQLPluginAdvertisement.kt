/*
 * Shows an informational editor banner on HTTP request files that contain at least one GRAPHQL
 * request while the GraphQL plugin is not installed or is disabled. collectNotificationData
 * checks, in order, the registry flag, the stored dismissal, the file type, the PSI type, whether
 * a GRAPHQL request is present and the plugin state. If every check passes, it returns a factory
 * that builds one panel per file editor. The panel's links install or enable the plugin, or set
 * the shared dismissal flag. They then refresh all notifications so the provider runs again and
 * drops the banner once a check fails.
 */
package com.intellij.httpClient.graphql.notification

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.openapi.util.Weighted
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import java.util.function.Function
import javax.swing.JComponent

class HttpClientGraphQLPluginAdvertisement : EditorNotificationProvider, DumbAware {
  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>? {
    if (!promoteGraphQLPlugin) return null
    if (doNotShowAgain) return null

    if (!FileTypeRegistry.getInstance().isFileOfType(file, HttpRequestFileType.INSTANCE)) return null
    val psiFile = PsiManager.getInstance(project).findFile(file) ?: return null
    if (psiFile !is HttpRequestPsiFile) return null

    val hasGraphQLRequests = HttpRequestPsiUtils.getRequestBlocks(psiFile).any { it.request.httpMethod == "GRAPHQL" }
    if (!hasGraphQLRequests) return null

    val descriptor = PluginManagerCore.getPlugin(PluginId.getId("com.intellij.lang.jsgraphql"))
    // A null descriptor means the plugin is unknown to the IDE and leads to the install link; a
    // descriptor that is present but disabled leads to the enable link.
    if (descriptor != null && descriptor.isEnabled) return null

    val pluginId = PluginId.getId("com.intellij.lang.jsgraphql")
    return Function<FileEditor, JComponent?> { InstallGraphQLNotification(it, project, descriptor, pluginId) }
  }

  /**
   * Built once per file editor; whether descriptor is null decides which label and action pair is
   * shown.
   */
  private class InstallGraphQLNotification(fileEditor: FileEditor,
                                           project: Project,
                                           descriptor: IdeaPluginDescriptor?,
                                           pluginId: PluginId)
    : EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Info), Weighted {
    override fun getWeight(): Double {
      return 10.0
    }

    init {
      if (descriptor == null) {
        text = RestClientBundle.message("http.client.graphql.plugin.promote.install.label.text")
        createActionLabel(RestClientBundle.message("http.client.graphql.plugin.promote.install.action.text")) {
          // The refresh reruns collectNotificationData, which returns null once the plugin is
          // enabled.
          PluginsAdvertiser.installAndEnable(project, setOf(pluginId)) {
            EditorNotifications.getInstance(project).updateAllNotifications()
          }
        }
      }
      else {
        text = RestClientBundle.message("http.client.graphql.plugin.promote.enable.label.text")
        createActionLabel(RestClientBundle.message("http.client.graphql.plugin.promote.enable.action.text")) {
          PluginManagerConfigurable.showPluginConfigurableAndEnable(project, setOf(descriptor))
        }
      }
      // Dismissal is stored through doNotShowAgain and applies to every file, because after the
      // refresh collectNotificationData returns null early.
      createActionLabel(IdeBundle.message("action.Anonymous.text.do.not.show.again")) {
        doNotShowAgain = true
        EditorNotifications.getInstance(project).updateAllNotifications()
      }
    }
  }
}
