/*
 * Ends the Docker Compose target wizard as step 3 of 3. It shows the display name of the language
 * runtime type held by the model, and on Finish adds that runtime configuration to the target and
 * then lets the model finish the commit.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.target.TargetEnvironmentWizardStep
import com.intellij.execution.target.runtimeType
import com.intellij.ide.wizard.AbstractWizardStepEx.CommitType
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The last step: the language runtime read from the service is added to the target, and the target is committed.
 */
open class DockerComposeConfigureLanguageStep(model: DockerComposeTargetWizardModel) : DockerComposeTargetStepBase(model) {
  override fun getStepId(): Any = ID

  /**
   * Going back always leads to the build step.
   */
  override fun getPreviousStepId(): Any = DockerComposeTargetBuildStep.ID

  override fun getNextStepId(): Any? = null

  /**
   * Nothing is asked here, so Finish is never blocked by this step.
   */
  override fun isComplete(): Boolean = true

  override fun _init() {
    super._init()
    stepDescription = TargetEnvironmentWizardStep.formatStepLabel(3, 3, DockerBundle.message("DockerConfigureLanguageStep.description"))
  }

  /**
   * With no language configuration in the model, the label is empty.
   */
  override fun createMainPanel(): JComponent =
    JPanel().apply { add(JLabel(model.languageConfigForIntrospection?.runtimeType?.displayName ?: "")) }

  override fun doCommit(commitType: CommitType?) {
    // Only Finish changes the target; leaving the step any other way adds nothing.
    if (commitType != CommitType.Finish) return
    model.languageConfigForIntrospection?.let { model.subject.runtimes.addConfig(it) }
    // Runs after the runtime is added, so the model's commit sees the target as it will be saved.
    model.doCommit()
  }

  companion object {
    @JvmStatic
    val ID: Any = DockerComposeConfigureLanguageStep::class
  }
}
