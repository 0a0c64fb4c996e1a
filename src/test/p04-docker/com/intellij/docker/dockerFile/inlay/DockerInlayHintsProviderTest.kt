package com.intellij.docker.dockerFile.inlay

import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import dockerengine.DockerEngineStandIn
import host.Launcher
import host.Registry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Point
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel

/** The registered Dockerfile inlay hints: one before each named stage; a click builds that stage on the only connection. */
class DockerInlayHintsProviderTest {
  @TempDir
  lateinit var folder: Path

  private val engine = DockerEngineStandIn()
  private lateinit var project: Project
  private lateinit var server: RemoteServer<DockerCloudConfiguration>

  // the connection reaches the engine stand-in through the agent config's own transport setting
  private val configurator = object : DockerConnectionConfigurator {
    override val id = "engine stand-in"
    override val label = "Engine stand-in"
    override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig =
      DockerAgentConfig.Impl(config.apiUrl, null, { engine })
    override suspend fun createEditor(): DockerConnectionConfigurator.ContributedEditor? = null
    override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration) = false
  }

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
    Registry.registerExtension(DockerConnectionConfigurator.EP_NAME.name, configurator)
    server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Engine")
    server.configuration.apply { apiUrl = "unix:///var/run/docker.sock"; customConfiguratorId = "engine stand-in" }
    RemoteServersManager.getInstance().addServer(server)
  }

  @AfterEach
  fun close() {
    RemoteServersManager.getInstance().removeServer(server)
    Registry.unregisterExtension(DockerConnectionConfigurator.EP_NAME.name, configurator)
  }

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
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(vFile)!!, project, vFile, false)

    fun hints(): Map<Int, InlayPresentation> {
      val found = linkedMapOf<Int, InlayPresentation>()
      val sink = object : InlayHintsSink {
        override fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) {
          found[offset] = presentation
        }
      }
      val collector = provider.getCollectorFor(file, editor, provider.createSettings(), sink)!!
      nodes(file.node).forEach { collector.collect(it.psi, editor, sink) }
      return found
    }
    fun click(presentation: InlayPresentation) = presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false), Point(1, 1))
    fun configs() = DockerRunConfig.Wrapper.dockerConfigs(project, vFile, DockerFileDeploymentSourceType.getInstance())

    val hints = hints()
    assertEquals(listOf(text.indexOf("build"), text.indexOf("test")), hints.keys.toList())

    click(hints.getValue(text.indexOf("build")))
    val kept = configs().single()
    assertEquals(listOf(true, true, "--target build", "alpine_build"),
                 kept.fromConfig { listOf(it.isBuildOnly, it.isBuildKitEnabled, it.buildCliOptions, it.theOnlyImageTag) })
    assertEquals("${kept.fromConfig { it.sourceFilePath }} build", kept.runConfigName)

    // the stage's configuration is kept: a second click runs it and makes no other
    click(hints().getValue(text.indexOf("build")))
    assertEquals(listOf(kept.runConfigName), configs().map { it.runConfigName })
  }
}
