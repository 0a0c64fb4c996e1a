// Stand-in for the host platform's AbstractRunConfiguration: the base of run configurations that run a program of a module's SDK.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfigurationBase;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRunConfiguration extends LocatableConfigurationBase<Object> {
  protected AbstractRunConfiguration(@NotNull Project project, @Nullable ConfigurationFactory factory) {
    super(project, factory, null);
  }
}
