package com.intellij.docker.registry

import com.intellij.docker.view.registry.DockerGitlabRegistryProvider
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.execution.configurations.RuntimeConfigurationException
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class DockerGitlabRegistryProviderTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the GitLab registry is at gitlab_com and needs a token but no user name`() {
    Launcher.run(arrayOf(folder.toString())) {}
    val provider = DockerRegistryProvider.EP_NAME.extensionList.filterIsInstance<DockerGitlabRegistryProvider>().single()
    val configurator = provider.createConfigurator() as DockerRegistryProvider.Configurator.Default
    assertEquals("gitlab.com", configurator.defaultAddress)
    val registry = DockerRegistryConfiguration().apply { registryProviderId = provider.id }
    assertThrows<RuntimeConfigurationException> { configurator.validate(registry) }
    registry.setPasswordSafe("token")
    configurator.validate(registry)
    assertEquals(provider, DockerRegistryProvider.getProvider(registry))
  }
}
