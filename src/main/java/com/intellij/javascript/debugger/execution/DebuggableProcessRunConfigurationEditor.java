/*
 * Provides a settings editor for run configurations that start a debuggable process: an input
 * path, the inherited program-parameter fields and an executable path. The editor builds one
 * DebuggableProgramParametersPanel in createEditor, and resetEditorFrom and applyEditorTo pass the
 * configuration through to it. Through reset, stored paths are shown with system-dependent
 * separators and PROJECT_DIR expanded; through applyTo, the edited text goes back through
 * fromTextField. There blank values and values equal to their defaults become null, and paths are
 * stored with '/' separators and macros collapsed.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.execution.ui.MacroComboBoxWithBrowseButton;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.openapi.components.ExpandMacroToPathMap;
import com.intellij.openapi.components.PathMacroManager;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.TextAccessor;
import com.intellij.util.PathUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DebuggableProcessRunConfigurationEditor<T extends DebuggableProcessRunConfigurationBase> extends
		SettingsEditor<T> {
	private final Project project;
	/**
	 * Assigned only in createEditor, so resetEditorFrom and applyEditorTo need createEditor to
	 * have run first.
	 */
	protected DebuggableProgramParametersPanel panel;

	public DebuggableProcessRunConfigurationEditor(@NotNull Project project) {
		this.project = project;
	}

	@Override
	protected void resetEditorFrom(@NotNull T configuration) {
		panel.reset(configuration);
	}

	@Override
	protected void applyEditorTo(@NotNull T configuration)
			throws ConfigurationException {
		panel.applyTo(configuration);
	}

	@NotNull
	@Override
	protected DebuggableProgramParametersPanel createEditor() {
		panel = new DebuggableProgramParametersPanel(project,
				createExePathDescriptor(), createInputPathDescriptor());
		return panel;
	}

	/**
	 * Subclasses can override this and the next method to change what the two browse buttons
	 * accept.
	 */
	protected FileChooserDescriptor createExePathDescriptor() {
		return FileChooserDescriptorFactory
				.createSingleFileOrExecutableAppDescriptor();
	}

	protected FileChooserDescriptor createInputPathDescriptor() {
		return FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor();
	}

	protected static class DebuggableProgramParametersPanel extends
			CommonProgramParametersPanel {
		private final Project project;
		private LabeledComponent<JComponent> exePathComponent;
		private LabeledComponent<JComponent> inputPathComponent;
		private final MacroComboBoxWithBrowseButton exePathComboBox;
		private final MacroComboBoxWithBrowseButton inputPathComboBox;

		private final PathMacroManager pathMacroManager;

		public DebuggableProgramParametersPanel(@NotNull Project project,
				FileChooserDescriptor exePathDescriptor,
				FileChooserDescriptor inputPathDescriptor) {
			super(false);

			this.project = project;
			exePathComboBox = new MacroComboBoxWithBrowseButton(
					exePathDescriptor, getProject());
			inputPathComboBox = new MacroComboBoxWithBrowseButton(
					inputPathDescriptor, getProject());
			pathMacroManager = PathMacroManager.getInstance(getProject());
			// Runs after the combo boxes and macro manager are assigned, because addComponents and
			// setupAnchor read those fields.
			init();
		}

		@NotNull
		protected Project getProject() {
			return project;
		}

		@Override
		protected void addComponents() {
			inputPathComponent = LabeledComponent
					.create(inputPathComboBox,
							JSDebuggerBundle
									.message("js.DebuggableProcessRunConfigurationEditor.label"));
			// Starts with an empty label; callers give it text through exePathLabel.
			exePathComponent = LabeledComponent.create(exePathComboBox, "");

			inputPathComponent.setLabelLocation(BorderLayout.WEST);
			exePathComponent.setLabelLocation(BorderLayout.WEST);

			// Puts the input path row above the inherited parameter rows and the executable row
			// below them.
			add(inputPathComponent);
			super.addComponents();
			add(exePathComponent);
		}

		@Override
		protected void setupAnchor() {
			super.setupAnchor();
			// Merges the two path rows into the anchor so their labels line up with the inherited
			// ones.
			myAnchor = UIUtil.mergeComponentsWithAnchor(this, exePathComponent,
					inputPathComponent);
		}

		/**
		 * These chained setters change components built in addComponents, so they work only after
		 * the constructor has returned.
		 */
		public DebuggableProgramParametersPanel inputPathLabel(
				@NotNull @Nls String label) {
			inputPathComponent.setText(label);
			return this;
		}

		public DebuggableProgramParametersPanel programParametersLabel(
				@Nls @NotNull String label) {
			setProgramParametersLabel(label);
			return this;
		}

		public DebuggableProgramParametersPanel exePathLabel(
				@NotNull @Nls String label) {
			exePathComponent.setText(label);
			return this;
		}

		@Override
		public void setAnchor(JComponent anchor) {
			super.setAnchor(anchor);
			this.inputPathComponent.setAnchor(anchor);
			this.exePathComponent.setAnchor(anchor);
		}

		@Override
		public void applyTo(CommonProgramRunConfigurationParameters c) {
			super.applyTo(c);
			// The cast means applyTo and reset accept only DebuggableProcessRunConfigurationBase
			// instances.
			DebuggableProcessRunConfigurationBase configuration = (DebuggableProcessRunConfigurationBase) c;
			configuration.setInputPath(fromTextField(inputPathComboBox,
					configuration));
			configuration.setExePath(fromTextField(exePathComboBox,
					configuration));
		}

		@Override
		public void reset(CommonProgramRunConfigurationParameters c) {
			super.reset(c);
			DebuggableProcessRunConfigurationBase configuration = (DebuggableProcessRunConfigurationBase) c;
			inputPathComboBox.setText(pathToTextField(configuration
					.getInputPath()));
			setProgramParameters(pathMacroManager.collapsePath(configuration
					.getProgramParameters()));

			String workingDirectory = pathToTextField(configuration
					.getWorkingDirectory());
			// An unset working directory is shown as the project base path; fromTextField turns
			// that value back into null, so the default is never stored.
			if (workingDirectory == null) {
				workingDirectory = project.getBasePath();
			}
			setWorkingDirectory(workingDirectory);

			String exePath = pathToTextField(configuration.getExePath());
			if (exePath == null) {
				// An unset executable shows the configuration's computed default; saving it
				// unchanged stores null again.
				exePath = configuration.computeDefaultExePath();
			}

			exePathComboBox.setText(exePath);
		}

		/**
		 * Switches separators to the platform form and, for a non-default project, expands
		 * PROJECT_DIR to the base path; the null check lets an unset path come back as null, which
		 * reset reads as unset.
		 */
		private String pathToTextField(@Nullable String path) {
			path = PathUtil.toSystemDependentName(path);
			if (path != null && path.contains("PROJECT_DIR")
					&& !project.isDefault()) {
				ExpandMacroToPathMap map = new ExpandMacroToPathMap();
				map.addMacroExpand("PROJECT_DIR", project.getBasePath());
				path = map.substitute(path, false);
			}

			return path;
		}

		@Nullable
		@Override
		protected String fromTextField(@NotNull TextAccessor textAccessor,
				@NotNull CommonProgramRunConfigurationParameters c) {
			// Empty or whitespace-only text becomes null, so clearing a field unsets the value.
			String path = StringUtil
					.nullize(super.fromTextField(textAccessor, c), true);
			if (path == null) {
				return null;
			}
			// Program parameters skip the default checks and the separator change below; they only
			// get their macros collapsed.
			if (textAccessor != getProgramParametersComponent()
					.getComponent()) {
				DebuggableProcessRunConfigurationBase configuration = (DebuggableProcessRunConfigurationBase) c;
				// values equal to their defaults are not stored
				if (textAccessor == exePathComboBox) {
					// For example, if the box still holds exactly computeDefaultExePath(), null is
					// stored, and the next reset computes the default again.
					if (path.equals(configuration.computeDefaultExePath())) {
						return null;
					}
				}
				else if (textAccessor == getWorkingDirectoryAccessor()
						&& path.equals(project.getBasePath())) {
					return null;
				}

				// Stored paths use '/' separators whatever the platform, and reset converts them
				// back for display.
				path = PathUtil.toSystemIndependentName(path);
			}
			return pathMacroManager.collapsePath(path);
		}
	}
}
