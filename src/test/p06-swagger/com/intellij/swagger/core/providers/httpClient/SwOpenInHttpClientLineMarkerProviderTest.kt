/*
 * Checks which YAML elements the HTTP Client line-marker provider marks, and what each marker's
 * tooltip holds. Each test gets a fresh project from Launcher.run over the JUnit temporary
 * directory, and the project is closed and disposed afterwards. The test writes a specification to
 * disk and resolves it to a PSI file. It then finds the provider among the registered line-marker
 * extensions and hands it every element of the file. The assertions read back the marked elements'
 * text and the tooltip text after its first line.
 */
package com.intellij.swagger.core.providers.httpClient

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SwOpenInHttpClientLineMarkerProviderTest {
  /**
   * JUnit gives each test a new directory, and the project is opened over it, so files written
   * there belong to the project.
   */
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    // The `!!` makes setup fail at once if the launcher yields no project, rather than at a later
    // use.
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    // Disposing after every test keeps one test's project and open files out of the next.
    ProjectManager.getInstance().closeAndDispose(project)
  }

  // The provider registered for YAML marks each operation key of a specification with a server (and nothing else) with the
  // marker that opens the operation as a request in the HTTP Client: that operation's method on the server's URL and the path.
  @Test
  fun `an operation key gets the open in HTTP Client marker`() {
    val text = """
      |openapi: 3.0.3
      |servers:
      |  - url: https://example.com/v1
      |paths:
      |  /pets:
      |    get:
      |      responses: {}
      |    post:
      |      responses: {}
      |""".trimMargin()
    // The file is written through java.nio, so the virtual file system must be refreshed to see
    // it; without that the lookup can give null and `!!` throws.
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve("api.yaml"), text))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val provider = ExtensionPointName<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").extensionList
      .filterIsInstance<SwOpenInHttpClientLineMarkerProvider>().first()
    val result = mutableListOf<LineMarkerInfo<*>>()
    // An always-true filter passes every PSI element of the file, so the provider alone decides
    // which are operation keys.
    provider.collectSlowLineMarkers(PsiTreeUtil.collectElements(file) { true }.toMutableList(), result)

    // Markers come in document order: "get" before "post".
    assertEquals(listOf("get", "post"), result.map { it.element!!.text })
    // Only the tooltip after its first newline is compared; the server URL's path "/v1" joined
    // with "/pets" gives "/v1/pets", after the uppercased method.
    assertEquals(listOf("GET /v1/pets", "POST /v1/pets"), result.map { it.lineMarkerTooltip!!.substringAfter("\n") })
  }
}
