/*
 * Checks that the path mappings collected for a compose service come from its bind mounts. docker
 * compose is replaced by a shell script that prints the compose file. The compose path setting is
 * swapped for the script and restored in finally.
 */
package com.intellij.docker.remote

import com.intellij.docker.DockerSettings
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DockerComposeConfigMappingCollectorTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a service's bind mounts from absolute and dot-relative sources become its path mappings`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val file = folder.resolve("docker-compose.yml")
    // web mounts a dot-relative source, an absolute source and the named volume cache; db mounts
    // nothing.
    Files.writeString(file, """
      services:
        web:
          image: nginx:1.25
          volumes:
            - ./src:/app
            - /srv/static:/static
            - cache:/cache
        db:
          image: postgres:16
    """.trimIndent())

    // stands in for `docker compose config`: no profiles, the configuration as the file holds it
    val compose = folder.resolve("fake-compose").toFile().apply {
      // The script keeps the argument that follows --file, exits with no output when --profiles is
      // given, and otherwise prints the kept file.
      writeText("#!/bin/sh\nwhile [ \$# -gt 0 ]; do case \"\$1\" in --file) f=\"\$2\";; --profiles) exit 0;; esac; shift; done\ncat \"\$f\"\n")
      setExecutable(true)
    }
    val composePath = DockerSettings.getInstance().dockerComposePath
    DockerSettings.getInstance().dockerComposePath = compose.path
    try {
      val collector = DockerComposeConfigMappingCollector(file.toString())
      // Backslashes become slashes so that the expected path matches on Windows too.
      val base = folder.toString().replace('\\', '/')
      // ./src becomes the folder holding the file plus /src, and /srv/static stays as written. The
      // named volume gives no mapping, and db gets none at all.
      assertEquals(listOf("$base/src" to "/app", "/srv/static" to "/static"),
                   collector.collect("web", listOf(file.toString())).pathMappings.map { it.localRoot to it.remoteRoot })
      assertEquals(emptyList<Any>(), collector.collect("db", listOf(file.toString())).pathMappings)
    }
    finally {
      DockerSettings.getInstance().dockerComposePath = composePath
    }
  }
}
