// Stand-in for the host platform's ConfigurationFactory: makes run configurations of one type.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(@NotNull ConfigurationType type) {
    myType = type;
  }

  /** For a configuration type that is its own single factory. */
  protected ConfigurationFactory() {
    myType = (ConfigurationType)this;
  }

  public abstract @NotNull RunConfiguration createTemplateConfiguration(@NotNull com.intellij.openapi.project.Project project);

  public @NotNull ConfigurationType getType() {
    return myType;
  }

  /** The icon of the configurations it makes; the stand-in types carry none. */
  public @org.jetbrains.annotations.Nullable javax.swing.Icon getIcon() {
    return null;
  }
}
