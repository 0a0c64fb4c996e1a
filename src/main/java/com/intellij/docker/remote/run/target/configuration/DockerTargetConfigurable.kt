/*
 * Builds the settings form for a Docker target environment, where the user picks a Docker server
 * and chooses between building an image from a Dockerfile or pulling an image by tag. createPanel
 * first lays out a top range with the title, the server and the build/pull radio group. The radio
 * predicates from that group then show and enable either the build rows or the pull rows. Every
 * field binds to the model's values, so BoundConfigurable's apply and reset move data between the
 * form and the model. In settings, a button reruns the target wizard on the same model and then
 * reloads this form and its parent.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.deployment.ui.DockerFileAndContextFolderUI
import com.intellij.docker.deployment.ui.DockerRunOptionsField
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.ui.components.DockerComboWithAutoDetect
import com.intellij.execution.target.CustomToolLanguageRuntimeType
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentWizard
import com.intellij.execution.target.getRuntimeType
import com.intellij.execution.target.getTargetType
import com.intellij.openapi.observable.util.whenDocumentChanged
import com.intellij.openapi.observable.util.whenFocusLost
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.validation.DialogValidation
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.EditorTextField
import com.intellij.ui.TextAccessor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.selected
import java.awt.Component
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty0
import org.jetbrains.annotations.Nls

/**
 * primaryLanguage and displayPlace decide which rows appear. A CustomToolLanguageRuntimeType hides
 * the run options row, the project-root row and the rebuild button, and WIZARD also drops the
 * project-root row and disables the server combo.
 */
class DockerTargetConfigurable internal constructor(
  private val project: Project,
  private val model: DockerTargetEnvironmentConfiguration,
  internal var primaryLanguage: LanguageRuntimeType<*>?,
  private val parentConfigurable: Configurable?,
  private val displayPlace: Place = Place.SETTINGS,
) : BoundConfigurable(model.displayName, model.getTargetType()?.helpTopic) {

  /**
   * SETTINGS shows the rebuild button and project-root row and enables the server combo; WIZARD
   * hides the first two and disables the combo.
   */
  internal enum class Place {
    SETTINGS,
    WIZARD
  }

  private var allowImageCompletion: Boolean = true

  /**
   * All bindings read and write this holder. buildNotPull selects whether buildImageConfig or
   * pullImageConfig is edited, while containerConfig's run options are bound from both blocks.
   */
  private val values = model.values

  private val cliOptionsValidators = mutableListOf<ComponentValidator>()

  /**
   * Bound to the model's projectRootOnTarget and added to whichever of the build or pull blocks is
   * built in settings.
   */
  private val projectPathOnRootRow = ProjectPathOnRootRow(model::projectRootOnTarget)

  /**
   * A blank title suppresses the title row entirely, so a caller can set this to "" before
   * createPanel to drop it.
   */
  @Nls
  internal var sectionTitle: String
    = DockerBundle.message("DockerTargetConfigurable.section.title")

  /**
   * Assigned only in createPanel, so reading this or the ranges below earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var whole: DialogPanel

  private lateinit var top: RowsRange
  private lateinit var buildBlock: RowsRange
  private lateinit var pullBlock: RowsRange

  private lateinit var dockerFileAndContextFolderUI : DockerFileAndContextFolderUI

  /**
   * Assigned while the top range is built, which must happen before the build and pull ranges use
   * them in visibleAndEnabledIf; reordering createPanel would hit an uninitialized lateinit.
   */
  private lateinit var buildSelected : ComponentPredicate
  private lateinit var pullSelected : ComponentPredicate

  override fun createPanel(): DialogPanel {
    whole = panel {
      top = rowsRange {
        addSectionTitle()
        addServerRow()
        addBuildVersusPullChooser()
      }

      buildBlock = visibleAndEnabledIf(rowsRange {
        addBuildBlock()
      }, buildSelected)

      pullBlock = visibleAndEnabledIf(rowsRange {
        addPullBlock()
      }, pullSelected)

      // The rebuild button appears only in settings and only for a non-custom primary language.
      if (displayPlace == Place.SETTINGS && primaryLanguage !is CustomToolLanguageRuntimeType<*>) {
        rowsRange {
          row {
            button(message("DockerTargetConfigurable.wizard.title.rebuild.image")) { restartWizard() }
          }
        }
      }
    }.also {
      cliOptionsValidators.forEach { validator ->
        validator.enableValidation()
        validator.revalidate()
        validator.andStartOnFocusLost()
      }
    }
    return whole
  }

  override fun disposeUIResources() {
    cliOptionsValidators.clear()
    super.disposeUIResources()
  }

  /**
   * Applies the parent first so the wizard starts from the model with the user's unsaved edits,
   * then reloads both forms only when the wizard ends with OK. The cast throws ClassCastException
   * if the model's target type is not DockerTargetType.
   */
  private fun restartWizard() {
    val dockerType = model.getTargetType() as DockerTargetType
    // The language comes from the first resolved runtime config and is null when there is none.
    val configuration: LanguageRuntimeConfiguration? = model.runtimes.resolvedConfigs().firstOrNull()
    val language = configuration?.getRuntimeType()
    val steps = dockerType.createStepsForNewWizard(project, model, language)
    parentConfigurable?.apply()
    val wizard = TargetEnvironmentWizard(project, message("DockerTargetConfigurable.wizard.title.rebuild.image"), model, steps)
    // Advances past the wizard's first step before the dialog is shown.
    wizard.proceedToNextStep()
    val isOk = wizard.showAndGet()
    if (isOk) {
      reset()
      parentConfigurable?.reset()
    }
  }

  private fun Panel.addSectionTitle() {
    if (sectionTitle.isBlank()) return
    // The label text is HTML-wrapped bold, so the title renders in bold inside the label.
    row(JBLabel(bold(sectionTitle))) {}
  }

  private fun Panel.addServerRow() {
    row(message("DockerTargetConfigurable.server.row.label")) {
      // The combo is editable only in settings, so a wizard cannot switch the server here.
      dockerServerComboBox(model::dockerServer)
        .applyToComponent { isEnabled = displayPlace == Place.SETTINGS }
    }
  }

  private fun Panel.addProjectRootOnTargetRow() = projectPathOnRootRow.addProjectRootOnTargetRow(this)

  /**
   * Group value true means the build radio is selected. Build is the default selection, and reset
   * re-selects from values.buildNotPull.
   */
  private fun Panel.addBuildVersusPullChooser() {
    buttonsGroup {
      row(message("DockerTargetConfigurable.image.row.label")) {
        buildSelected = radioButton(message("DockerTargetConfigurable.build.radio.button.text"), true).component.selected
        pullSelected = radioButton(message("DockerTargetConfigurable.pull.radio.button.text"), false).component.selected
      }.bottomGap(BottomGap.SMALL)
    }.bind(
      { values.buildNotPull },
      { buildNotPull: Boolean -> values.buildNotPull = buildNotPull }
    )
  }

  private fun Panel.addBuildBlock() {
    val buildConfig: DockerTargetEnvironmentConfiguration.BuildImageConfig = values.buildImageConfig

    dockerFileAndContextFolderUI = DockerFileAndContextFolderUI(project)

    row(message("DockerTargetConfigurable.dockerfile.row.label")) {
      val sourcePathCombo = dockerFileAndContextFolderUI.sourcePathCombo
      // Fill the UI from the stored config only while the build mode is selected
      if (values.buildNotPull) {
        sourcePathCombo.resetUiFrom(buildConfig.dockerFile)
      }
      // On apply the combo's valueToApply is stored, and toNullableProperty("") writes "" to
      // dockerFile when that value is null.
      cell(sourcePathCombo)
        .align(AlignX.FILL)
        .bind(
          { it.valueToApply },
          { comboBox, value -> comboBox.resetUiFrom(value) },
          buildConfig::dockerFile.toNullableProperty("")
        )
        .applyIfEnabled()
    }

    row(message("DockerTargetConfigurable.context.folder.row.label")) {
      val contextFolder = dockerFileAndContextFolderUI.contextFolderField
      if (values.buildNotPull) {
        // The context folder is reset together with the current Dockerfile path, both here and in
        // the reset binding below.
        contextFolder.resetUiFrom(buildConfig.dockerFile, buildConfig.contextFolder)
      }
      cell(contextFolder)
        .align(AlignX.FILL)
        .bind(
          { it.valueToApply },
          { component: DockerFileAndContextFolderUI.ContextFolderField, value: String? ->
            component.resetUiFrom(buildConfig.dockerFile, value)
          },
          buildConfig::contextFolder.toNullableProperty("")
        )
        .applyIfEnabled()
    }

    // Same condition as the rebuild button, so the project-root row appears in the build block
    // only in settings with a non-custom language.
    if (displayPlace == Place.SETTINGS && primaryLanguage !is CustomToolLanguageRuntimeType<*>) {
      addProjectRootOnTargetRow()
    }

    // Optional settings are grouped here: the build image tag, build options, build arguments and,
    // for non-custom languages, run options.
    collapsibleGroup(message("DockerTargetConfigurable.optional.row.title")) {
      addImageTagRow(withCompletion = false, imageTagProperty = values.buildImageConfig::imageTag)
      row(message("DockerTargetConfigurable.build.options.row.label")) {
        expandableTextField()
          .align(AlignX.FILL)
          .withAppliedTextBinding(buildConfig::buildOptions)
          .resizableColumn()
      }
      row(message("DockerTargetConfigurable.build.args.row.label")) {
        expandableTextField()
          .align(AlignX.FILL)
          .withAppliedTextBinding(buildConfig::buildArgs)
          .resizableColumn()
      }
      if (primaryLanguage !is CustomToolLanguageRuntimeType<*>) {
        addRunOptionsRow()
      }
    }

    row {
      comment(message("DockerTargetConfigurable.build.comment.text"))
    }
  }

  private fun Panel.addPullBlock() {
    // The pull block edits pullImageConfig's tag, kept separate from the build tag so switching
    // modes keeps both.
    addImageTagRow(withCompletion = true, imageTagProperty = values.pullImageConfig::imageTag)
    if (primaryLanguage !is CustomToolLanguageRuntimeType<*>) {
      addRunOptionsRow()
    }
    if (displayPlace == Place.SETTINGS && primaryLanguage !is CustomToolLanguageRuntimeType<*>) {
      addProjectRootOnTargetRow()
    }
  }

  private fun Panel.addImageTagRow(
    withCompletion: Boolean,
    imageTagProperty: KMutableProperty0<String>
  ) {
    row(message("DockerTargetConfigurable.image.tag.row.label")) {
      textField()
        .align(AlignX.FILL)
        .withAppliedTextBinding(imageTagProperty)
    }
  }

  /**
   * The run options field is validated only after it has lost focus once and only while enabled.
   * For example, a malformed option typed into a fresh field shows no error until the first blur;
   * after that, each edit revalidates.
   */
  private fun Panel.addRunOptionsRow() = row(message("DockerTargetConfigurable.run.options.row.label")) {
    val runOptions = DockerRunOptionsField(project)
    cell(runOptions)
      .align(AlignX.FILL)
      .withAppliedTextBinding(values.containerConfig::runCliOptions)
      .validationRequestor(WHEN_DOCUMENT_CHANGED)
      .validation(andStartOnFocusLost(andValidateIfEnabled(DialogValidation { runOptions.createValidationInfo() }, runOptions), runOptions))
      .comment(message("DockerTargetConfigurable.run.options.comment.text"))
      .applyIfEnabled()
  }

  internal companion object {
    private fun <T> Cell<T>.withAppliedTextBinding(prop: KMutableProperty0<String>): Cell<T>
        where T : JComponent, T : TextAccessor {
      // Copies the property into the field right away so it shows the model value before the first
      // reset; bind then handles later apply and reset through getText and setText.
      component.text = prop.get()
      bind(TextAccessor::getText, TextAccessor::setText, prop.toMutableProperty())
      return this
    }

    @NlsSafe
    private fun bold(text: String) =
      HtmlChunk.text(text).bold().wrapWith(HtmlChunk.html()).toString()

    internal fun Row.dockerServerComboBox(
      prop: KMutableProperty0<RemoteServer<DockerCloudConfiguration>?>
    ): Cell<DockerComboWithAutoDetect> =
      DockerComboWithAutoDetect()
        .also { it.selectServerInCombo(prop.get()?.name) }
        .let { combo ->
          cell(combo)
        }
        .applyToComponent { }
        .focused()
        .bind(
          { it.selectedServer },
          { combo, server -> combo.selectServerInCombo(server?.name) },
          prop.toMutableProperty()
        )

    /**
     * Enabling follows visibility so that cells marked applyIfEnabled in the hidden block are not
     * written back on apply and cannot overwrite the other mode's config.
     */
    private fun visibleAndEnabledIf(range: RowsRange, predicate: ComponentPredicate) =
      range.apply {
        visibleIf(predicate)
        enabledIf(predicate)
      }

    private fun andValidateIfEnabled(validation: DialogValidation, component: Component): DialogValidation =
      DialogValidation { if (component.isEnabled) validation.validate() else null }

    /**
     * The flag is captured by both lambdas. Before the first focus loss the wrapped validation is
     * skipped and null is returned, so an untouched field stays free of errors. The listener is
     * registered without a parent disposable.
     */
    private fun andStartOnFocusLost(validation: DialogValidation, component: Component): DialogValidation {
      var isOnceFocusLost = false
      component.whenFocusLost(null) { isOnceFocusLost = true }
      return DialogValidation {
        if (isOnceFocusLost) {
          validation.validate()
        } else {
          null
        }
      }
    }

    /**
     * The requestor validates on every focus loss and sets the flag. After that, each document
     * change validates as well, while edits made before the first blur trigger nothing. Both
     * listeners are tied to the given parent disposable.
     */
    private val WHEN_DOCUMENT_CHANGED: DialogValidationRequestor.WithParameter<EditorTextField> =
      DialogValidationRequestor.WithParameter { component ->
        DialogValidationRequestor { parentDisposable, validate ->
          var isOnceFocusLost = false
          component.whenFocusLost(parentDisposable) {
            isOnceFocusLost = true
            validate()
          }
          component.whenDocumentChanged(parentDisposable) {
            if (isOnceFocusLost) validate()
          }
        }
      }
  }
}
