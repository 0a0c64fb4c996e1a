// Stand-in for the host platform's RunConfiguration: a named, stored run profile of a project.
package com.intellij.execution.configurations;

public interface RunConfiguration extends RunProfile {
  /** The project the configuration belongs to; a configuration that does not extend RunConfigurationBase names none. */
  default @org.jetbrains.annotations.NotNull com.intellij.openapi.project.Project getProject() {
    throw new UnsupportedOperationException(getClass().getName() + " belongs to no project");
  }

  /** The form that edits this configuration; null where it has none. */
  default @org.jetbrains.annotations.Nullable com.intellij.openapi.options.SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return null;
  }

  /** Called once when a configuration is created from its template; nothing by default. */
  default void onNewConfigurationCreated() {
  }

  /** The factory that made it; null where no factory made it. */
  default @org.jetbrains.annotations.Nullable ConfigurationFactory getFactory() {
    return this instanceof RunConfigurationBase<?> base ? base.getFactory() : null;
  }

  /** The type of the factory that made it; null where no factory made it. */
  default @org.jetbrains.annotations.Nullable ConfigurationType getType() {
    return this instanceof RunConfigurationBase<?> base && base.getFactory() != null ? base.getFactory().getType() : null;
  }
}
