// Stand-in for the host platform's RunnerAndConfigurationSettingsImpl: a run configuration as one project's run manager keeps it.
package com.intellij.execution.impl;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps only the manager, configuration and factory; the platform's class also tracks temporary
 * and template state, which this one lacks.
 */
public final class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
  private final RunManager myManager;
  private final RunConfiguration myConfiguration;
  private final ConfigurationFactory myFactory;

  public RunnerAndConfigurationSettingsImpl(@NotNull RunManager manager, @NotNull RunConfiguration configuration, @NotNull ConfigurationFactory factory) {
    myManager = manager;
    myConfiguration = configuration;
    myFactory = factory;
  }

  public @NotNull RunManager getManager() {
    return myManager;
  }

  @Override
  public @NotNull RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  public @NotNull ConfigurationFactory getFactory() {
    return myFactory;
  }

  @Override
  public @NotNull String getName() {
    return myConfiguration.getName();
  }
}
