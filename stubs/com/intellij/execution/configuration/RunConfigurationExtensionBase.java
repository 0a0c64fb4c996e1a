// Stand-in for the host platform's RunConfigurationExtensionBase: adds settings and command-line changes to run configurations of one kind.
package com.intellij.execution.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.InvalidDataException;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationExtensionBase<T extends RunConfigurationBase<?>> {
  /** The id under which this extension stores its settings in a configuration. */
  protected @NotNull String getSerializationId() {
    return getClass().getName();
  }

  protected void readExternal(@NotNull T runConfiguration, @NotNull Element element) throws InvalidDataException {
  }

  protected void writeExternal(@NotNull T runConfiguration, @NotNull Element element) {
  }

  public <P extends T> @Nullable SettingsEditor<P> createEditor(@NotNull P configuration) {
    return null;
  }

  public abstract boolean isApplicableFor(@NotNull T configuration);

  public abstract boolean isEnabledFor(@NotNull T applicableConfiguration, @Nullable RunnerSettings runnerSettings);

  protected abstract void patchCommandLine(@NotNull T configuration,
                                           @Nullable RunnerSettings runnerSettings,
                                           @NotNull GeneralCommandLine cmdLine,
                                           @NotNull String runnerId) throws ExecutionException;
}
