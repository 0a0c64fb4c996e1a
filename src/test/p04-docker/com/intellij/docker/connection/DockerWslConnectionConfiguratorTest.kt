/*
 * Checks the WSL connection configurator, found among the registered DockerConnectionConfigurator
 * extensions by its id. On a fresh DockerCloudConfiguration, its path mapper turns a Windows path
 * into the /mnt form, and connecting returns null. Once a distribution is stored in
 * contributedData under the configurator's key, getWSLId reads it back and connecting gives a
 * socket-based agent config. Opening the editor is expected to throw when no WSL distributions can
 * be listed.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import host.Launcher
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class DockerWslConnectionConfiguratorTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a WSL connection maps Windows paths into the distribution and connects only with a chosen distribution`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    // single fails if no registered configurator, or more than one, has this id.
    val configurator = DockerConnectionConfigurator.EP_NAME.extensionList.single { it.id == "DockerWslConnectionConfigurator" }
    val config = DockerCloudConfiguration().apply { customConfiguratorId = configurator.id }

    // C:\work\app becomes /mnt/c/work/app: the drive letter becomes the lower-case folder c under
    // /mnt, and backslashes become slashes.
    assertEquals("/mnt/c/work/app", configurator.pathMapper!!(config, null).convertToRemote("C:\\work\\app"))
    assertNull(runBlocking { configurator.configureConnection(config) })

    // contributedData has to be non-null on a new configuration, or the !! fails here.
    config.contributedData!!["DockerWslConnectionConfigurator.distribution"] = "Ubuntu"
    assertEquals("Ubuntu", config.getWSLId())
    assertTrue(runBlocking { configurator.configureConnection(config) } is DockerAgentConfig.WithConnectionViaSocket)

    // no wsl.exe on this machine: no distribution to choose from
    assertEquals("Can't find WSL distributions", assertThrows<RuntimeException> { runBlocking { configurator.createEditor() } }.message)
  }
}
