/*
 * Checks the one-time migration in DockerSettings.loadState. A stored state with isUseComposeV2
 * set moves the compose path onto the docker path and clears the flag. A later save therefore
 * carries no switch, and a compose path set afterwards is kept as given.
 */
package com.intellij.docker

import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class DockerSettingsTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a stored compose v2 switch moves compose onto the docker executable once`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val settings = DockerSettings.getInstance()
    // Remembered so that the end of the test can put back the shared settings it changes.
    val (savedDocker, savedCompose) = settings.dockerPath to settings.dockerComposePath
    val stored = settings.state!!.apply {
      dockerPath = "/opt/docker/bin/docker"
      dockerComposePath = "/opt/docker/bin/docker-compose"
      isUseComposeV2 = true
    }
    // Loads the edited state as if it were read from storage, which is what runs the migration.
    settings.loadState(stored)

    assertEquals("/opt/docker/bin/docker", settings.dockerComposePath)
    val saved = settings.state!!
    assertFalse(saved.isUseComposeV2)
    assertEquals("/opt/docker/bin/docker", saved.dockerComposePath)

    // With the flag cleared, a new compose path is no longer replaced by the docker path.
    settings.dockerComposePath = "/usr/local/bin/docker-compose"
    assertEquals("/usr/local/bin/docker-compose", settings.dockerComposePath)
    settings.dockerPath = savedDocker
    settings.dockerComposePath = savedCompose
  }
}
