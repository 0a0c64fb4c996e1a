/*
 * Checks which compose files the registered generated-sources filters mark as generated. Each
 * sample is written into the temp folder and queried by its virtual file; the cases differ in file
 * name and content.
 */
package com.intellij.docker.composeFile

import com.intellij.openapi.roots.GeneratedSourcesFilter
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ComposeGeneratedFilesFilterTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `only a compose file named as a generated override is taken for generated`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    fun generated(name: String, text: String): Boolean {
      val path = Files.writeString(folder.resolve(name), text)
      return GeneratedSourcesFilter.isGeneratedSourceByAnyFilter(LocalFileSystem.getInstance().findFileByNioFile(path)!!, project)
    }

    val services = "services:\n  web:\n    image: nginx\n"
    // A name ending in .generated.override.yml with services counts, whether or not the file has a
    // top-level name.
    assertEquals(true, generated("docker-compose.generated.override.yml", services))
    assertEquals(true, generated("app.generated.override.yml", "name: app\n$services"))
    // Without "generated" in its name, a compose override is not marked as generated.
    assertEquals(false, generated("docker-compose.override.yml", services))
    // The right suffix alone is not enough when the content is not a compose file.
    assertEquals(false, generated("settings.generated.override.yml", "server:\n  port: 8080\n"))
  }
}
