// Stand-in for the host platform's RunConfiguration: a named, stored run profile of a project.
package com.intellij.execution.configurations;

public interface RunConfiguration extends RunProfile {
  /** The form that edits this configuration; null where it has none. */
  default @org.jetbrains.annotations.Nullable com.intellij.openapi.options.SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return null;
  }
}
