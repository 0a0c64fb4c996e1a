/*
 * Checks the run gutter marker on a Dockerfile's FROM lines. Before each test one Docker
 * connection named Local is registered, and after each test it is removed. The contributor comes
 * from the language extension for the file's language, and FROM keyword nodes are found by walking
 * the AST. The actions on the first FROM are compared as texts before and after a run
 * configuration for the file is kept.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DockerFileRunLineMarkerProviderTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var project: Project
  private lateinit var server: RemoteServer<DockerCloudConfiguration>

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
    // The server is added to the application-wide manager, so it stays registered unless close
    // removes it.
    server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Local")
    RemoteServersManager.getInstance().addServer(server)
  }

  @AfterEach
  fun close() {
    RemoteServersManager.getInstance().removeServer(server)
  }

  /**
   * Lists a node and all its descendants in document order, so leaf keyword tokens such as FROM
   * are included.
   */
  private fun nodes(node: ASTNode): List<ASTNode> = listOf(node) + node.getChildren(null).flatMap { nodes(it) }

  @Test
  fun `the first FROM of a Dockerfile offers its configurations, then a run on each connection`() {
    val path = folder.resolve("Dockerfile")
    Files.writeString(path, "FROM alpine AS build\nRUN make\nFROM scratch\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val contributor = LanguageExtension<RunLineMarkerContributor>("com.intellij.runLineMarkerContributor").forLanguage(file.language)!!
    // The Dockerfile has two FROM keyword tokens, one per stage.
    val froms = nodes(file.node).filter { it.elementType == DockerTokenTypes.FROM }.map { it.psi }
    assertEquals(2, froms.size)
    // Only the first FROM gets a marker; the second gives null.
    assertNull(contributor.getInfo(froms[1]))
    // Separators become "-" so the actions can be compared as plain strings.
    fun texts() = contributor.getInfo(froms[0])!!.actions.map { if (it is Separator) "-" else it.templatePresentation.text }

    // With no kept configuration, the marker offers a run and an image build on the one
    // connection, then an entry to create a configuration.
    assertEquals(listOf("Run on 'Local'", "Build Image on 'Local'", "New Run Configuration..."), texts())

    // a kept configuration of the file comes first, and its connection is no longer offered for a new one
    val creator = DockerRunConfigurationCreator(project)
    // Creates a Dockerfile configuration for the file on the Local server; rememberConfiguration
    // then keeps it so the marker can find it.
    val settings = creator.createConfiguration(DockerFileDeploymentSourceType.getInstance(), file.virtualFile, server)
    creator.rememberConfiguration(settings)
    val name = settings.name
    // Once kept, the configuration's own run, build and edit actions come first, followed by a
    // separator. Nothing follows for Local, since that connection now has a configuration.
    assertEquals(listOf("Run '$name'", "Build Image for '$name'", "Edit '$name'...", "-"), texts())
  }
}
