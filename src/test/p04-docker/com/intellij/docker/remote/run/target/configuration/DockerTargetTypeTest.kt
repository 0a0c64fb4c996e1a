/*
 * Looks up the Docker target type through the platform's target-type extension point and drives it
 * as the IDE does: creating, duplicating and preparing configurations, building the settings page,
 * and running the new-target wizard's first step. Each UI test builds the real Swing components
 * and finds fields by walking the component tree, matching on text or enabled state. Settings
 * reach the configuration only after apply or commit, so the tests read the values back
 * afterwards.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.deployment.ui.DockerRunOptionsField
import com.intellij.docker.remote.run.target.DockerEnvironment
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetMainStep
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetPullImageStep
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.target.getTargetType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBTextField
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import java.awt.event.FocusEvent

/** The registered Docker run target type: a target made through it prepares its environment; its settings page applies. */
class DockerTargetTypeTest : EngineConnectionTestBase() {
  /**
   * single fails the test unless exactly one registered type has the id "docker", and the cast
   * fails if that type is another class.
   */
  private fun dockerType() = TargetEnvironmentType.EXTENSION_NAME.extensionList.single { it.id == "docker" } as DockerTargetType

  /**
   * The default config gets the base class's server and a pull of python:3.12, the setup each test
   * starts from.
   */
  private fun pullTarget(type: DockerTargetType) = type.createDefaultConfig().apply {
    dockerServer = server
    values.buildNotPull = false
    values.pullImageConfig.tagToPull = "python:3.12"
  }

  @Test
  fun `a target of the registered type prepares its environment, its copy keeps its own settings, a lost connection refuses`() {
    val type = dockerType()
    val target = pullTarget(type)
    assertSame(type, target.getTargetType())

    val environment = type.createEnvironmentRequest(project, target).prepareEnvironment(indicator)

    assertTrue(environment is DockerEnvironment)
    // Changing the copy's tag must leave the original at python:3.12, so the copy holds its own
    // state; the server is carried over by name.
    val copy = type.duplicateConfig(target)
    copy.values.pullImageConfig.tagToPull = "python:3.13"
    assertEquals("python:3.12", target.values.pullImageConfig.tagToPull)
    assertEquals("Engine", copy.values.dockerServerName)

    // Only a server name that no connection has is set, and creating the request already throws,
    // before any preparation.
    val lost = type.createDefaultConfig().apply { values.dockerServerName = "gone" }
    assertThrows(ExecutionException::class.java) { type.createEnvironmentRequest(project, lost) }
  }

  @Test
  fun `the settings page applies an edited image tag and reports run options docker would refuse`() {
    val type = dockerType()
    val target = pullTarget(type)
    val configurable = type.createConfigurable(project, target, null, null)
    val panel = configurable.createComponent() as DialogPanel
    configurable.reset()

    // The tag field is found by the text that reset put in it, so reset must run before this
    // lookup.
    val tagField = components(panel).filterIsInstance<JBTextField>().single { it.text == "python:3.12" }
    tagField.text = "python:3.13"
    // Only the enabled run-options field is taken; single fails if there is not exactly one.
    val runOptions = components(panel).filterIsInstance<DockerRunOptionsField>().single { it.isEnabled }
    runOptions.text = "-p 8080:80 --memory=512m"
    // Fires the field's focus listeners as leaving the field would, so whatever they do on focus
    // loss runs before isModified and validation are checked.
    runOptions.focusListeners.forEach { it.focusLost(FocusEvent(runOptions, FocusEvent.FOCUS_LOST)) }
    assertTrue(configurable.isModified)
    // firstNotNullOfOrNull returns the first non-null validation result, so null means that no
    // callback reported an error.
    assertNull(panel.validateCallbacks.firstNotNullOfOrNull { it() })

    configurable.apply()

    assertEquals("python:3.13", target.values.pullImageConfig.tagToPull)
    assertEquals("-p 8080:80 --memory=512m", target.values.containerConfig.runCliOptions)
    assertEquals("Engine", target.dockerServer?.name)
    // A memory value that is not a size makes a validation callback return an error, without apply
    // being called.
    runOptions.text = "--memory=lots"
    assertNotNull(panel.validateCallbacks.firstNotNullOfOrNull { it() })
  }

  @Test
  fun `the new-target wizard's first step refuses a pull target without a tag and leads on to the pull step`() {
    val type = dockerType()
    // The tag is cleared, so the main step has nothing to commit for a pull target.
    val target = pullTarget(type).apply { values.pullImageConfig.tagToPull = null }
    assertTrue(type.providesNewWizard(project, null))
    val main = type.createStepsForNewWizard(project, target, null).first() as DockerTargetMainStep
    val form = main.component

    assertThrows(CommitStepException::class.java) { main.commit(AbstractWizardStepEx.CommitType.Next) }
    // The enabled empty field is taken as the tag field; filling it lets the second commit pass
    // and write the tag into the target.
    components(form).filterIsInstance<JBTextField>().single { it.isEnabled && it.text.isEmpty() }.text = "python:3.12"
    main.commit(AbstractWizardStepEx.CommitType.Next)

    assertEquals("python:3.12", target.values.pullImageConfig.tagToPull)
    // After commit, the main step sends the wizard to the pull step by its id.
    assertEquals(DockerTargetPullImageStep.ID, main.nextStepId)
  }

  /**
   * Lists the component and every descendant depth first, parents before children; a non-container
   * adds only itself.
   */
  private fun components(component: Component): List<Component> =
    listOf(component) + ((component as? Container)?.components?.flatMap { components(it) } ?: emptyList())
}
