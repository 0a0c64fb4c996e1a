/*
 * Finds the Docker Compose target type on its extension point and checks a target made with it,
 * its settings page and its new-target wizard. For every test, a shell script that prints the
 * two-service compose file replaces docker compose. fakeCompose installs it and restoreCompose
 * puts the old path back. The UI tests find the service combo box by its renderer and use waitFor
 * to poll for the services it loads.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.DockerSettings
import com.intellij.docker.remote.DockerComposeServiceListCellRenderer
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.target.getTargetType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBTextField
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import java.nio.file.Path

/** The registered Docker Compose target type: a target made through it prepares its environment; its settings page and wizard read the services. */
class DockerComposeTargetTypeTest : EngineConnectionTestBase() {
  /**
   * The setting's value before the test, put back by restoreCompose.
   */
  private lateinit var composePath: String

  @BeforeEach
  fun fakeCompose() {
    // `config` prints the file, as compose prints the merged configuration
    val compose = folder.resolve("fake-compose").toFile().apply {
      // composeFile() writes the file here, so it exists before any call; the script prints it
      // whatever arguments it receives.
      writeText("#!/bin/sh\ncat '${composeFile()}'\n")
      setExecutable(true)
    }
    composePath = DockerSettings.getInstance().dockerComposePath
    DockerSettings.getInstance().dockerComposePath = compose.path
  }

  @AfterEach
  fun restoreCompose() {
    DockerSettings.getInstance().dockerComposePath = composePath
  }

  /**
   * Writes the file again on each call and returns its path.
   */
  private fun composeFile(): Path = folder.resolve("docker-compose.yml").apply {
    toFile().writeText("services:\n  web:\n    image: python:3.12\n  db:\n    image: postgres\n")
  }

  private fun composeType() =
    TargetEnvironmentType.EXTENSION_NAME.extensionList.single { it.id == "docker-compose" } as DockerComposeTargetType

  private fun target(type: DockerComposeTargetType, service: String?) = type.createDefaultConfig().apply {
    dockerServer = server
    configurationFiles = listOf(composeFile().toString())
    serviceName = service
  }

  @Test
  fun `a target of the registered type prepares its environment, a lost connection refuses`() {
    val type = composeType()
    val target = target(type, "web")
    // The configuration reports the same type instance it was made by.
    assertSame(type, target.getTargetType())

    val environment = type.createEnvironmentRequest(project, target).prepareEnvironment(indicator)

    assertTrue(environment is DockerComposeEnvironment)
    val lost = type.createDefaultConfig().apply { values.dockerServerName = "gone" }
    // A configuration naming an unknown server fails as soon as a request is asked for, before any
    // environment exists.
    assertThrows(ExecutionException::class.java) { type.createEnvironmentRequest(project, lost) }
  }

  @Test
  fun `the settings page lists the files' services with the saved one chosen, applies it and refuses an invalid project name`() {
    val type = composeType()
    val target = target(type, "db")
    val configurable = type.createConfigurable(project, target, null, null)
    val panel = configurable.createComponent() as DialogPanel
    // reset runs after createComponent and loads the target into the form.
    configurable.reset()
    val services = serviceComboBox(panel)
    // The list holds three items with db selected. Index 0 is skipped below; the rest read db then
    // web, which is not the file's order.
    waitFor { services.itemCount == 3 && services.selectedItem == "db" }
    assertEquals(listOf("db", "web"), (1 until services.itemCount).map { services.getItemAt(it) })

    // The project name field is the text field that is not wrapped in a browse button.
    val projectName = components(panel).filterIsInstance<JBTextField>().single { it.parent !is TextFieldWithBrowseButton }
    projectName.text = "My.App"
    // With the dot in My.App, at least one validation callback returns an error.
    assertNotNull(panel.componentValidateCallbacks.values.firstNotNullOfOrNull { it() })
    projectName.text = "shop"
    configurable.apply()

    assertEquals("db", target.serviceName)
    assertEquals("shop", target.projectName)
  }

  @Test
  fun `the wizard's first step refuses Next until a service is chosen`() {
    val type = composeType()
    val target = target(type, null)
    val steps = type.createStepsForNewWizard(project, target, null)
    val main = steps.first()
    val services = serviceComboBox(main.component)
    waitFor { services.itemCount == 3 }

    // Next is refused while no service is chosen.
    assertThrows(CommitStepException::class.java) { main.commit(AbstractWizardStepEx.CommitType.Next) }
    // a load started by the form's bindings may replace the list after the first: choose until the step takes it
    waitFor { services.selectedItem = "web"; runCatching { main.commit(AbstractWizardStepEx.CommitType.Next) }.isSuccess }

    assertEquals("web", target.serviceName)
    // The step leads on to the second of the created steps.
    assertEquals(steps[1].stepId, main.nextStepId)
  }

  private fun serviceComboBox(form: Component) =
    components(form).filterIsInstance<ComboBox<*>>().single { it.renderer is DockerComposeServiceListCellRenderer }

  /**
   * Polls every 20 ms for up to ten seconds, then checks the condition once more so that a timeout
   * fails the test. A condition with side effects therefore runs again in that final check.
   */
  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    assertTrue(condition())
  }

  /**
   * The list starts with the component itself and then each descendant, depth first.
   */
  private fun components(component: Component): List<Component> =
    listOf(component) + ((component as? Container)?.components?.flatMap { components(it) } ?: emptyList())
}
