/*
 * Checks an environment variables fragment built from an EnvironmentVariablesComponent and set up
 * by applying DockerComposeDeploymentEditorCreateFragmentsClosure1x4. The fragment starts visible
 * only for a configuration that has variables. On reset it copies them into the component as a
 * map, and on apply it writes the component's map back as a list of name-value pairs. Once the
 * component is hidden, it applies an empty list.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.ui.utils.Fragment
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class DockerComposeEnvVarsFragmentTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `variables are shown, applied back, and cleared when the fragment is hidden`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val component = EnvironmentVariablesComponent()
    val fragment = Fragment<DockerDeploymentConfiguration, EnvironmentVariablesComponent>("envs", component)
      .apply(DockerComposeDeploymentEditorCreateFragmentsClosure1x4).build()
    val configuration = DockerDeploymentConfiguration().apply {
      envVars = listOf(DockerEnvVarImpl("A", "1"), DockerEnvVarImpl("B", "2"))
    }

    assertTrue(fragment.isInitiallyVisible(configuration))
    assertFalse(fragment.isInitiallyVisible(DockerDeploymentConfiguration()))
    fragment.resetFrom(configuration)
    assertEquals(mapOf("A" to "1", "B" to "2"), component.envs)

    component.envs = mapOf("C" to "3")
    fragment.applyTo(configuration)
    // Applying replaces the earlier A and B instead of adding to them.
    assertEquals(listOf("C" to "3"), configuration.envVars.map { it.name to it.value })

    component.isVisible = false
    fragment.applyTo(configuration)
    // The component still holds C=3, yet nothing is applied because it is no longer visible.
    assertEquals(emptyList<Any>(), configuration.envVars)
  }
}
