/*
 * Checks how Kubernetes YAML is recognised and when a plugin suggestion is offered for it, against
 * a launched host project. Files are written into the temporary folder and looked up through the
 * local file system. The banner panel is applied to a minimal editor. A dismissal lives in
 * application-wide properties, which undismiss clears after each test.
 */
package com.intellij.docker.kubernetes

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginSuggestionProvider
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel

class KubernetesSuggestionProviderTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var project: Project

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
  }

  @AfterEach
  fun undismiss() {
    // Without this step, the dismissal made by the last test would stay set for every later test.
    PropertiesComponent.getInstance().unsetValue("promo.kubernetes.suggestion.dismissed")
  }

  /**
   * Just enough of a FileEditor for the banner to be applied to; UserDataHolderBase supplies the
   * user-data methods.
   */
  private val editor = object : UserDataHolderBase(), FileEditor {
    override fun getComponent() = JPanel()
    override fun getPreferredFocusedComponent() = null
    override fun getName() = "editor"
    override fun isModified() = false
    override fun isValid() = true
    override fun dispose() {}
  }

  private fun file(name: String, text: String): VirtualFile {
    val path = folder.resolve(name)
    Files.writeString(path, text)
    // The !! fails the test if the file system cannot find the file just written.
    return LocalFileSystem.getInstance().findFileByNioFile(path)!!
  }

  @Test
  fun `the registered provider reads Kubernetes YAML and keeps the banner to promoted products`() {
    // The provider is taken from the extension point rather than constructed, so single also
    // checks that exactly one such provider is registered.
    val provider = ExtensionPointName<PluginSuggestionProvider>("com.intellij.pluginSuggestionProvider").extensionList
      .single { it is KubernetesSuggestionProvider }
    val deployment = file("deployment.yaml", "apiVersion: apps/v1\nkind: Deployment\nmetadata:\n  name: web\n")

    assertTrue(detectKubernetesResource(project, deployment))
    // the stand-in host's product code is not one the banner is shown in
    assertFalse("IDE" in IDE_CODES_FOR_PROMOTION)
    // Detection succeeds, yet getSuggestion returns null because the product code is not among
    // those promoted.
    assertNull(provider.getSuggestion(project, deployment))
  }

  @Test
  fun `only the first document's top-level mapping with both keys counts`() {
    // A compose file has neither key. kind alone is not enough. A top-level list holds no mapping.
    // The keys in a second document do not count. The first document of a .yml file does count. A
    // .txt file is refused whatever it holds.
    assertFalse(detectKubernetesResource(project, file("compose.yaml", "services:\n  web:\n    image: nginx\n")))
    assertFalse(detectKubernetesResource(project, file("kind-only.yaml", "kind: Pod\n")))
    assertFalse(detectKubernetesResource(project, file("list.yaml", "- kind: Pod\n  apiVersion: v1\n")))
    assertFalse(detectKubernetesResource(project, file("second.yaml", "a: 1\n---\nkind: Pod\napiVersion: v1\n")))
    assertTrue(detectKubernetesResource(project, file("first.yml", "kind: Pod\napiVersion: v1\n---\na: 1\n")))
    assertFalse(detectKubernetesResource(project, file("pod.txt", "kind: Pod\napiVersion: v1\n")))
  }

  @Test
  fun `ignoring the banner dismisses the suggestion for good`() {
    val panel = KubernetesPluginSuggestion(project, "IU").apply(editor)
    // no commercial product is known to the stand-in host, so the banner offers the plugin itself
    assertEquals(2, panel.actionLinks.size)
    assertFalse(isPluginSuggestionDismissed())

    // The last of the two links is the one that ignores the banner.
    panel.actionLinks.last().doClick()

    assertTrue(isPluginSuggestionDismissed())
    val deployment = file("deployment.yaml", "apiVersion: v1\nkind: Service\n")
    // After the dismissal, a freshly made provider gives no suggestion even for a Kubernetes file.
    assertNull(KubernetesSuggestionProvider().getSuggestion(project, deployment))
  }
}
