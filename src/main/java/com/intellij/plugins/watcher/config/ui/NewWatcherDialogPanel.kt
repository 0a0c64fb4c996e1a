/*
 * Builds the form for defining a file watcher with the Kotlin UI DSL and exposes each input
 * component as a field for other code to read or fill. The whole panel is built once by the
 * property initializer of panel, and while it runs each lateinit field is assigned from the cell
 * it creates. The form has a name row, a files group for file type and scope, a tool group for
 * program and output paths, and a collapsible advanced group. The open state of that group is read
 * from and written back to application-level PropertiesComponent storage.
 */
package com.intellij.plugins.watcher.config.ui

import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.ide.util.PropertiesComponent
import com.intellij.ide.util.scopeChooser.ScopeChooserCombo
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.plugins.watcher.BackgroundTaskBundle.message
import com.intellij.plugins.watcher.model.TaskOptions
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel

import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JLabel

/**
 * The expanded listener below writes the same key as a literal, so the two strings have to stay
 * equal for the state to round-trip.
 */
private const val ADVANCED_OPTIONS_OPEN_KEY = "NewWatcherDialog.advanced.open"

class NewWatcherDialogPanel(val project: Project) {

  /**
   * Assigned only inside the panel builder; reading any of these lateinit fields before
   * construction finishes throws UninitializedPropertyAccessException.
   */
  lateinit var nameField: JBTextField
  lateinit var fileTypesCombo: JComboBox<FileType>

  /**
   * Initialized eagerly and declared above panel, so it already exists when the scope row places
   * it during panel construction.
   */
  @JvmField
  val scopeCombo: ScopeChooserCombo = ScopeChooserCombo()

  // necessary for the case if the default project is opened:
  @JvmField
  val scopeForDefaultProjectCombo: ComboBox<String> = ComboBox()
  lateinit var noSuchFilesInScopeErrorLabel: JLabel
  lateinit var trackOnlyRootFilesCheckBox: JCheckBox
  lateinit var programField: TextFieldWithBrowseButton
  lateinit var argumentsField: RawCommandLineEditor
  lateinit var outputField: TextFieldWithBrowseButton
  lateinit var workingDirField: TextFieldWithBrowseButton
  lateinit var envComponent: EnvironmentVariablesComponent
  lateinit var immediateFileSynchronizationCheckBox: JCheckBox
  lateinit var runOnExternalChangesCheckBox: JCheckBox
  lateinit var triggerWatcherRegardlessSyntaxErrorsCheckBox: JCheckBox
  lateinit var outputFromStdout: JCheckBox
  lateinit var behaviourComboBox: JComboBox<TaskOptions.ExitCodeBehavior>
  lateinit var outputFilterField: ExpandableTextField

  /**
   * Property initializers run top to bottom, so this builder must stay after scopeCombo and
   * scopeForDefaultProjectCombo.
   */
  @JvmField
  val panel: DialogPanel = panel {
    row(message("file.watcher.dialog.label.name")) {
      nameField = textField().columns(36).component
    }

    group(message("file.watcher.dialog.title.files.to.watch")) {
      // PARENT_GRID on this row and the scope row lines their cells up in columns shared across
      // the group.
      row(message("file.watcher.dialog.label.file.type")) {
        // Created with no items, so any file type choices have to be added to the combo model
        // after construction.
        fileTypesCombo = comboBox(emptyList<FileType>())
          .align(AlignX.FILL)
          .resizableColumn()
          .component
        // Starts disabled; the user cannot toggle it until some holder of this field enables it.
        trackOnlyRootFilesCheckBox = checkBox(message("file.watcher.dialog.label.track.only.root.files"))
          .applyToComponent { isEnabled = false }
          .component
      }.layout(RowLayout.PARENT_GRID)

      row(message("file.watcher.dialog.label.scope")) {
        // Both combos are created, but only one is placed: a default project gets the plain string
        // combo instead of the scope chooser.
        cell(if (project.isDefault) scopeForDefaultProjectCombo else scopeCombo)
          .align(AlignX.FILL)
        noSuchFilesInScopeErrorLabel = label(message("file.watcher.dialog.warning.label.no.such.files.in.scope"))
          .align(AlignX.CENTER)
          .component
      }.layout(RowLayout.PARENT_GRID)
    }

    group(message("file.watcher.dialog.title.tool.to.run.on.changes")) {
      row {
        programField = cell(TextFieldWithBrowseButton()).align(AlignX.FILL).component
      }
      row(message("file.watcher.dialog.label.output.paths")) {
        outputField = cell(TextFieldWithBrowseButton()).align(AlignX.FILL).component
      }
    }

    collapsibleGroup(message("file.watcher.dialog.separator.advanced.options")) {
      row {
        // The label is a cell of its own here rather than the row label, so it sits inline beside
        // the editor.
        label(message("file.watcher.dialog.label.arguments"))
        argumentsField = cell(RawCommandLineEditor()).align(AlignX.FILL).component
      }
      row(message("file.watcher.dialog.label.output.filters")) {
        outputFilterField = cell(ExpandableTextField()).align(AlignX.FILL).component
      }
      row(message("file.watcher.dialog.label.output.to.console")) {
        outputFromStdout = checkBox(message("file.watcher.dialog.label.follow.stdout")).component
      }
      row(message("file.watcher.dialog.label.working.directory")) {
        workingDirField = cell(TextFieldWithBrowseButton()).align(AlignX.FILL).component
      }
      row(message("file.watcher.dialog.label.environmental.variables")) {
        envComponent = cell(EnvironmentVariablesComponent())
          .align(AlignX.FILL)
          .component
      }

      group(message("file.watcher.dialog.title.advanced.options"), indent = false) {
        row(message("file.watcher.dialog.label.immediate.file.synchronization")) {
          immediateFileSynchronizationCheckBox = checkBox(
            message("file.watcher.dialog.label.immediate.file.synchronization.description")).component
        }
        row(message("file.watcher.dialog.label.start.on.external.change")) {
          runOnExternalChangesCheckBox = checkBox(message("file.watcher.dialog.label.immediate.file.synchronization.start.on.external.change")).component
        }
        row(message("file.watcher.dialog.label.trigger.regardless.of.errors")) {
          triggerWatcherRegardlessSyntaxErrorsCheckBox = checkBox(
            message("file.watcher.dialog.label.trigger.watcher.regardless.of.syntax.errors")).component
        }
        row(message("file.watcher.dialog.label.exit.code.behaviour")) {
          // Lists every ExitCodeBehavior constant in declaration order, and the first one is
          // selected at the start.
          behaviourComboBox = comboBox(TaskOptions.ExitCodeBehavior.entries).component
        }
      }
    }.apply {
      // Restores the last stored state; with nothing stored yet, the group opens collapsed.
      expanded = PropertiesComponent.getInstance().getBoolean(ADVANCED_OPTIONS_OPEN_KEY, false)
      // Every expand or collapse is saved at once, so the next dialog opens in the same state.
      addExpandedListener {
        PropertiesComponent.getInstance().setValue("NewWatcherDialog.advanced.open", it)
      }
    }
  }
}
