/*
 * Collects the Dockerfile inlay hints in a real editor and clicks one, using the project and
 * folder from the engine connection base class. The local hints helper runs the provider's
 * collector on every AST node and records each presentation by its offset. Clicking the hint for a
 * stage keeps a build-only configuration for that stage. A second click must reuse that
 * configuration and create no new one.
 */
package com.intellij.docker.dockerFile.inlay

import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Point
import java.awt.event.MouseEvent
import java.nio.file.Files
import javax.swing.JPanel

/** The registered Dockerfile inlay hints: one before each named stage; a click builds that stage on the only connection. */
class DockerInlayHintsProviderTest : EngineConnectionTestBase() {
  private fun nodes(node: ASTNode): List<ASTNode> = listOf(node) + node.getChildren(null).flatMap { nodes(it) }

  @Test
  fun `each named stage gets a hint whose click builds up to that stage, then runs the kept configuration`() {
    val text = "FROM alpine AS build\nRUN make\nFROM scratch\nFROM build AS test\n"
    val path = folder.resolve("Dockerfile")
    Files.writeString(path, text)
    val vFile = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    val file = PsiManager.getInstance(project).findFile(vFile)!!
    @Suppress("UNCHECKED_CAST")
    val provider = LanguageExtension<InlayHintsProvider<NoSettings>>("com.intellij.codeInsight.inlayProvider").forLanguage(file.language)!!
    // The collector needs an editor, so one is created on the file's document.
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(vFile)!!, project, vFile, false)

    fun hints(): Map<Int, InlayPresentation> {
      val found = linkedMapOf<Int, InlayPresentation>()
      val sink = object : InlayHintsSink {
        override fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) {
          // Hints are keyed by offset, so a second hint at the same offset would replace the
          // first.
          found[offset] = presentation
        }
      }
      val collector = provider.getCollectorFor(file, editor, provider.createSettings(), sink)!!
      // Every node of the file is offered to the collector, not only the FROM lines.
      nodes(file.node).forEach { collector.collect(it.psi, editor, sink) }
      return found
    }
    // Sends a single click with no modifiers at point (1, 1) inside the hint.
    fun click(presentation: InlayPresentation) = presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false), Point(1, 1))
    fun configs() = DockerRunConfig.Wrapper.dockerConfigs(project, vFile, DockerFileDeploymentSourceType.getInstance())

    val hints = hints()
    // indexOf("build") finds the AS build on the first line, not the later FROM build. Hints sit
    // at the stage names, and the unnamed scratch stage gets none.
    assertEquals(listOf(text.indexOf("build"), text.indexOf("test")), hints.keys.toList())

    click(hints.getValue(text.indexOf("build")))
    val kept = configs().single()
    // The kept configuration only builds, with BuildKit on, passes --target build and tags the
    // image alpine_build.
    assertEquals(listOf(true, true, "--target build", "alpine_build"),
                 kept.fromConfig { listOf(it.isBuildOnly, it.isBuildKitEnabled, it.buildCliOptions, it.theOnlyImageTag) })
    // The configuration's name is its source path followed by the stage name.
    assertEquals("${kept.fromConfig { it.sourceFilePath }} build", kept.runConfigName)

    // the stage's configuration is kept: a second click runs it and makes no other
    click(hints().getValue(text.indexOf("build")))
    // Hints are collected again before the second click, and exactly one configuration remains,
    // with the same name.
    assertEquals(listOf(kept.runConfigName), configs().map { it.runConfigName })
  }
}
