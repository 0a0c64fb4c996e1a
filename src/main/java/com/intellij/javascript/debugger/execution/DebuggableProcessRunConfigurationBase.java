/*
 * Keeps the settings of a run configuration that launches a process as plain mutable fields, and
 * turns them into launch values when asked. The effective exe path and working directory expand
 * path macros in the stored values through the project's PathMacroManager. The raw getters return
 * the stored values unexpanded. Subclasses supply computeDefaultExePath and may override
 * correctExePath, which here returns its argument unchanged.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfigurationBase;
import com.intellij.openapi.components.PathMacroManager;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run configuration of a program (an interpreter) that runs an input file, with its parameters, working directory and
 * environment; {@link DebuggableProcessRunConfigurationEditor} edits it. A null exe path means the default one, a null working
 * directory the project's folder.
 */
public abstract class DebuggableProcessRunConfigurationBase extends LocatableConfigurationBase<Object>
		implements CommonProgramRunConfigurationParameters, DebuggableProcessRunConfiguration {
	private String inputPath;
	private String exePath;
	private String programParameters;
	private String workingDirectory;
	/**
	 * Insertion-ordered, so the variables are iterated in the order they were put in.
	 */
	private Map<String, String> envs = new LinkedHashMap<>();
	/**
	 * New configurations pass the IDE's environment on unless this is switched off.
	 */
	private boolean passParentEnvs = true;

	protected DebuggableProcessRunConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory,
			@Nullable String name) {
		super(project, factory, name);
	}

	/**
	 * The program used when no exe path is set; null when none is known.
	 */
	@Nullable
	public abstract String computeDefaultExePath();

	@Nullable
	@Override
	public String getInputPath() {
		return inputPath;
	}

	public void setInputPath(@Nullable String inputPath) {
		this.inputPath = inputPath;
	}

	@Nullable
	public String getExePath() {
		return exePath;
	}

	public void setExePath(@Nullable String exePath) {
		this.exePath = exePath;
	}

	@Nullable
	@Override
	public String getProgramParameters() {
		return programParameters;
	}

	@Override
	public void setProgramParameters(@Nullable String value) {
		programParameters = value;
	}

	@Nullable
	@Override
	public String getWorkingDirectory() {
		return workingDirectory;
	}

	@Override
	public void setWorkingDirectory(@Nullable String value) {
		workingDirectory = value;
	}

	@NotNull
	@Override
	public Map<String, String> getEnvs() {
		// Returns the map itself, not a copy, so changes made through it alter this configuration.
		return envs;
	}

	@Override
	public void setEnvs(@NotNull Map<String, String> envs) {
		// Copies the argument so that later changes to the caller's map do not reach this
		// configuration. A null map would throw here.
		this.envs = new LinkedHashMap<>(envs);
	}

	@Override
	public boolean isPassParentEnvs() {
		return passParentEnvs;
	}

	@Override
	public void setPassParentEnvs(boolean passParentEnvs) {
		this.passParentEnvs = passParentEnvs;
	}

	@Nullable
	@Override
	public String getEffectiveExePath() {
		// A stored path that contains a macro such as $PROJECT_DIR$ is expanded. With nothing
		// stored, the subclass default is used, and that default may itself be null.
		return exePath != null ? PathMacroManager.getInstance(getProject()).expandPath(exePath) : computeDefaultExePath();
	}

	@Nullable
	@Override
	public String getEffectiveWorkingDirectory() {
		// The fallback is the project's base path, which may be null for a project without one.
		return workingDirectory != null ? PathMacroManager.getInstance(getProject()).expandPath(workingDirectory)
				: getProject().getBasePath();
	}

	@NotNull
	@Override
	public String correctExePath(@NotNull String exePath) {
		// The base class passes the path through as is; a subclass that needs a different form
		// overrides this.
		return exePath;
	}
}
