// Stand-in for the host platform's SettingsEditorListener: told when a settings form changes.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;

public interface SettingsEditorListener<Settings> {
  void stateChanged(@NotNull SettingsEditor<Settings> editor);
}
