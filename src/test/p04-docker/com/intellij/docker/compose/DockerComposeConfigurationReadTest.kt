package com.intellij.docker.compose

import com.intellij.docker.agent.util.getServiceNames
import com.intellij.docker.compose.configuration.beans.parse.PureDockerComposeConfigurationParser
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DockerComposeConfigurationReadTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the services of a compose file are read`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val file = folder.resolve("docker-compose.yml")
    Files.writeString(file, """
      services:
        web:
          image: nginx:1.25
          ports:
            - "8080:80"
        db:
          image: postgres:16
          volumes:
            - ./data:/var/lib/postgresql/data
    """.trimIndent())

    val configuration = PureDockerComposeConfigurationParser.getCachingInstance().parseBean(file.toString())

    assertEquals(setOf("web", "db"), configuration.getServiceNames())
  }
}
