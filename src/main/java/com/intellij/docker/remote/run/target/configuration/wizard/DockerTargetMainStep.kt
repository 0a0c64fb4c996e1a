/*
 * Provides the first wizard step, which hosts a DockerTargetConfigurable form and writes the form
 * into the model on every user edit. Both isComplete and a Next commit run checkConfiguration.
 * That check rejects form validation errors, then requires a resolvable Dockerfile when building
 * or a non-blank image tag when pulling. Finish is always refused from this step. A successful
 * Next also copies the configurable's primary language into the model when the model has none. The
 * buildNotPull flag decides whether the build or the pull step follows.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.run.target.configuration.DockerTargetConfigurable
import com.intellij.ide.wizard.AbstractWizardStepEx.CommitType
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.UserActivityWatcher
import javax.swing.JComponent

class DockerTargetMainStep(model: DockerTargetWizardModel) : DockerTargetStepBase(model) {
  override fun getStepId(): Any = ID

  override fun getPreviousStepId(): Any? = null

  override fun getNextStepId(): Any = if (model.subject.values.buildNotPull) DockerTargetBuildImageStep.ID else DockerTargetPullImageStep.ID

  /**
   * Assigned in createMainPanel. Any earlier use, such as in apply, focus or dispose, throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var configurable: DockerTargetConfigurable
  private var watcher: UserActivityWatcher? = null

  override fun _init() {
    super._init()

    val actionTitle = DockerBundle.message("DockerTargetMainStep.step.description")
    stepDescription = formatStepLabel(stepIndex = 1, stepCount = 3, actionTitle)

    watcher = UserActivityWatcher()
    watcher!!.register(component)

    // Each edit applies the form to the model before firing the change, so listeners see the
    // updated model.
    watcher?.addUserActivityListener {
      configurable.apply()
      fireStateChanged()
    }
  }

  override fun isComplete(): Boolean {
    // The checks signal failure only by throwing, so here a thrown CommitStepException simply
    // means the step is incomplete.
    try {
      checkConfiguration()
    }
    catch (e: CommitStepException) {
      return false
    }
    return true
  }

  override fun createMainPanel(): JComponent {
    configurable = DockerTargetConfigurable(model.project, model.subject, model.getLanguageType(), null,
                                            displayPlace = DockerTargetConfigurable.Place.WIZARD)
    configurable.sectionTitle = ""

    return configurable.createComponent()
  }

  override fun getPreferredFocusedComponent(): JComponent? = configurable.preferredFocusedComponent

  override fun doCommit(commitType: CommitType?) {
    // Applied before the commit type is checked, so edits reach the model even when Finish is
    // refused.
    configurable.apply()
    if (commitType == CommitType.Finish) {
      throw CommitStepException(DockerBundle.message("DockerTargetMainStep.error.cant.finish.now"))
    }

    if (commitType == CommitType.Next) {
      checkConfiguration() // may throw

      if (model.getLanguageType() == null) {
        model.setLanguageType(configurable.primaryLanguage)
      }

      watcher = null
    }
  }

  override fun dispose() {
    super.dispose()

    configurable.disposeUIResources()
    watcher = null
  }

  private fun checkConfiguration() {
    validateConfigurable()

    if (model.subject.values.buildNotPull) {
      // Only null counts as missing here. In pull mode, a null or blank tag fails the check.
      val stepId = model.resolveDockerFile()

      if (stepId == null) {
        throw CommitStepException(DockerBundle.message("DockerTargetMainStep.error.dockerfile.must.be.selected"))
      }
    }
    else {
      val existingImage = model.subject.values.pullImageConfig.tagToPull
      if (existingImage.isNullOrBlank()) {
        throw CommitStepException(DockerBundle.message("DockerTargetMainStep.error.image.tag.is.required"))
      }
    }
  }

  private fun validateConfigurable() {
    // Relies on createComponent returning a DialogPanel; any other component type makes this cast
    // throw ClassCastException.
    val dialogPanel = configurable.createComponent() as DialogPanel
    val validateCallbacks = dialogPanel.validateCallbacks

    // map runs every callback eagerly and drops nulls, then the first non-warning result wins. For
    // example, [warning, null, error] yields the error.
    val errorValidationInfo = validateCallbacks.map { clb ->
      clb.invoke()
    }.filterNotNull().firstOrNull { !it.warning }

    if (errorValidationInfo != null) {
      throw CommitStepException(errorValidationInfo.message)
    }

    // warnings are ignored
  }

  companion object {
    @JvmStatic
    val ID: Any = DockerTargetMainStep::class
  }
}
