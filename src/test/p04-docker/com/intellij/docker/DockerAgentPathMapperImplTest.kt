/*
 * Checks DockerAgentPathMapperImpl.mapPath: $PROJECT_DIR$ resolves to the project's base path,
 * ${HOME} falls back to the HOME environment variable, and with no project a plain path comes back
 * as given.
 */
package com.intellij.docker

import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class DockerAgentPathMapperImplTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `project macros expand first, an unknown macro falls back to the environment`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val mapper = DockerAgentPathMapperImpl(project)
    val home = System.getenv("HOME")

    assertEquals("${project.basePath}/src", mapper.mapPath("\$PROJECT_DIR\$/src"))
    assertEquals(home, mapper.mapPath("\${HOME}"))
    assertEquals("/data", DockerAgentPathMapperImpl(null).mapPath("/data"))
  }
}
