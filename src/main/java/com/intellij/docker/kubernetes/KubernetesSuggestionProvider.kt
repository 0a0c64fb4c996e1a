/*
 * Decides whether a YAML file should get the Kubernetes plugin banner. getSuggestion runs a chain
 * of checks and returns null at the first one that fails. The file must be YAML, no listed
 * third-party Kubernetes plugin may be installed, the suggestion must not have been dismissed, the
 * Kubernetes plugin must be absent, and the product code must be in the promotion set. Only after
 * all of these is the file's PSI inspected for a Kubernetes resource.
 */
package com.intellij.docker.kubernetes

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.application.impl.ApplicationInfoImpl
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginSuggestionProvider
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import org.jetbrains.yaml.YAMLFileType
import java.util.function.Function

class KubernetesSuggestionProvider : PluginSuggestionProvider {
  /**
   * Computed once per provider instance, so a plugin installed later is not seen by this instance.
   */
  private val isThirdPartyPluginInstalled by lazy {
    val knownPlugins = listOf(
      "com.google.gct.core", // Google Cloud Code
      "com.redhat.devtools.intellij.kubernetes", // Red Hat
      "com.github.sampleuser.intellij.kubernetes", // Kubernetes-Jetbrains
    )

    knownPlugins.any { PluginManager.isPluginInstalled(PluginId.getId(it)) }
  }

  override fun getSuggestion(project: Project, file: VirtualFile): Function<FileEditor, EditorNotificationPanel>? {
    if (!FileTypeManager.getInstance().isFileOfType(file, YAMLFileType.YML)) return null

    if (isThirdPartyPluginInstalled) return null

    if (isPluginSuggestionDismissed()) return null

    val requiredPluginId = PluginId.getId("com.intellij.kubernetes")
    if (PluginManager.isPluginInstalled(requiredPluginId)) return null

    // The build's product code both filters by IDE and is handed to the banner to look up a
    // commercial IDE.
    val thisProductCode = ApplicationInfoImpl.getShadowInstanceImpl().build.productCode

    if (!IDE_CODES_FOR_PROMOTION.contains(thisProductCode)) return null

    val isK8sFile = detectKubernetesResource(project, file)
    if (!isK8sFile) return null

    return KubernetesPluginSuggestion(project, thisProductCode)
  }
}
