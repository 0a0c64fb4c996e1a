/*
 * Checks the registered GitLab and Docker Hub registry providers through their default
 * configurators. It covers the address each configurator offers and what validation demands of a
 * registry bound to the provider by its id. The Docker Hub test fills the options panel's text
 * fields as a user would, then copies them back into the registry.
 */
package com.intellij.docker.registry

import com.intellij.docker.view.registry.DockerGitlabRegistryProvider
import com.intellij.docker.view.registry.DockerHubRegistryProvider
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.execution.configurations.RuntimeConfigurationException
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path
import javax.swing.JPasswordField
import javax.swing.text.JTextComponent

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
    // With no password stored, validation refuses the registry; once a token is stored, it passes
    // with no user name set.
    assertThrows<RuntimeConfigurationException> { configurator.validate(registry) }
    registry.setPasswordSafe("token")
    configurator.validate(registry)
    // The provider is found again from the id stored in the registry.
    assertEquals(provider, DockerRegistryProvider.getProvider(registry))
  }

  @Test
  fun `the Docker Hub registry asks for the user name that its validation needs`() {
    Launcher.run(arrayOf(folder.toString())) {}
    val provider = DockerRegistryProvider.EP_NAME.extensionList.filterIsInstance<DockerHubRegistryProvider>().single()
    val configurator = provider.createConfigurator() as DockerRegistryProvider.Configurator.Default
    assertEquals("registry.hub.docker.com", configurator.defaultAddress)
    val registry = DockerRegistryConfiguration().apply { registryProviderId = provider.id }
    // Loads the registry into the form before the panel is built, so the address field already
    // shows the default address.
    configurator.applyRegistryToData(registry)
    val fields = components(configurator.createOptionsPanel()).filterIsInstance<JTextComponent>()
    // Fields come in depth-first order: the first two non-password ones are the address and then
    // the user name, and the destructuring ignores any others.
    val (addressField, userField) = fields.filter { it !is JPasswordField }
    assertEquals("registry.hub.docker.com", addressField.text)
    userField.text = "ci"
    fields.filterIsInstance<JPasswordField>().single().text = "s3cret"
    configurator.applyDataToRegistry(registry)
    configurator.validate(registry)
    // passwordSafe reads back what was typed into the only password field.
    assertEquals(listOf("ci", "s3cret"), listOf(registry.username, registry.passwordSafe))
  }

  /**
   * Flattens a container depth first, each child followed by its own descendants; the container
   * itself is not included.
   */
  private fun components(c: Container): List<java.awt.Component> = c.components.flatMap { listOf(it) + if (it is Container) components(it) else emptyList() }
}
