/*
 * The first page of a three-step Docker Compose target wizard, where the user sets up the compose
 * target. createMainPanel builds a configurable from the subject's target type. Both user edits
 * and service loading copy its values back into the subject via apply() and then call
 * fireStateChanged, so completeness is checked again against current data. isComplete and a Next
 * commit share checkConfiguration, which requires that the panel validates and a service name is
 * set. Finish is always refused on this step.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.compose.target.DockerComposeTargetConfigurable
import com.intellij.docker.remote.compose.target.DockerComposeTargetType
import com.intellij.execution.target.TargetEnvironmentWizardStep
import com.intellij.execution.target.getTargetType
import com.intellij.ide.wizard.AbstractWizardStepEx.CommitType
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.UserActivityWatcher
import javax.swing.JComponent

internal class DockerComposeTargetMainStep(model: DockerComposeTargetWizardModel) :
    DockerComposeTargetStepBase(model) {
  companion object {
    @JvmStatic
    val ID: Any = DockerComposeTargetMainStep::class
  }

  override fun getStepId(): Any = ID

  override fun getPreviousStepId(): Any? = null

  override fun getNextStepId(): Any = DockerComposeTargetBuildStep.ID

  private lateinit var configurable: DockerComposeTargetConfigurable

  private var watcher: UserActivityWatcher? = null

  /**
   * The activity listener uses configurable, which is only assigned in createMainPanel, so that
   * panel must exist before any user activity fires.
   */
  override fun _init() {
    super._init()

    stepDescription = TargetEnvironmentWizardStep.formatStepLabel(1, 3,
                                                                  DockerBundle.message("DockerComposeTargetMainStep.step.description"))
    watcher = UserActivityWatcher().also { it.register(component) }
    watcher?.apply {
      addUserActivityListener {
        configurable.apply()
        fireStateChanged()
      }
    }
  }

  /**
   * Reports completeness by running the commit checks and turning any CommitStepException into
   * false.
   */
  override fun isComplete(): Boolean {
    try {
      checkConfiguration()
      return true
    }
    catch (ex: CommitStepException) {
      return false
    }
  }

  override fun createMainPanel(): JComponent {
    val targetType = model.subject.getTargetType() as DockerComposeTargetType

    configurable = targetType.createConfigurable(model.project, model.subject, model.languageType, null)
      .also { configurable ->
        configurable.addLoadServicesListener {
          configurable.apply()
          fireStateChanged()
        }
      }

    // A null component from the configurable throws here.
    return configurable.createComponent()!!
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return configurable.preferredFocusedComponent
  }

  override fun doCommit(commitType: CommitType?) {
    // apply runs for every commit type, so the subject holds the UI values even when Finish is
    // refused or the user goes back.
    configurable.apply()

    when (commitType) {
      CommitType.Finish -> throw CommitStepException(DockerBundle.message("DockerTargetMainStep.error.cant.finish.now"))

      CommitType.Next -> {
        checkConfiguration()

        // A language type that is already set is kept; the configurable's primary language only
        // fills a null.
        if (model.languageType == null) {
          model.languageType = configurable.primaryLanguage
        }
        watcher = null
      }
      else -> {}
    }
  }

  override fun dispose() {
    super.dispose()
    configurable.disposeUIResources()
    watcher = null
  }

  private fun checkConfiguration() {
    // Panel validation errors come first; after that, a null or empty service name also fails.
    validateConfigurable()
    model.subject.serviceName?.let {
      if (!it.isEmpty()) return
    }
    throw CommitStepException(DockerBundle.message("DockerComposeTargetMainStep.error.service.must.be.selected"))
  }


  private fun validateConfigurable() {
    // map runs every callback before filtering, and only the first error that is not a warning
    // throws; warnings alone pass.
    val dialogPanel = configurable.createComponent() as DialogPanel
    (dialogPanel.componentValidateCallbacks.values + dialogPanel.validateCallbacks)
      .map { it() }
      .filterNotNull()
      .firstOrNull { !it.warning }
      ?.let { throw CommitStepException(it.message) }
  }
}
