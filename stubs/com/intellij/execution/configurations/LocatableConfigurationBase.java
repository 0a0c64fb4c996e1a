// Stand-in for the host platform's LocatableConfigurationBase: a run configuration that can name itself from its settings.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocatableConfigurationBase<T> extends RunConfigurationBase<T> {
  protected LocatableConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
    super(project, factory, name);
  }

  /** Whether the current name is the one the configuration suggests for itself. */
  public boolean isGeneratedName() {
    String suggested = suggestedName();
    return suggested != null && suggested.equals(getName());
  }

  public @Nullable String suggestedName() {
    return null;
  }

  /** Names the configuration by what it suggests for itself, where it suggests a name. */
  public void setGeneratedName() {
    String suggested = suggestedName();
    if (suggested != null) setName(suggested);
  }

  public @Nullable String getActionName() {
    return getName();
  }

  /** The suffix that tells the kind of configuration after its name in menus; none here. */
  public @NotNull String getPresentableType() {
    return "";
  }
}
