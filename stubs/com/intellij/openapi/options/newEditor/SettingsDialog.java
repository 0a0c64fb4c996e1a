// Stand-in for the host platform's SettingsDialog: the dialog of the IDE's settings pages.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.Nullable;

public abstract class SettingsDialog extends DialogWrapper {
  protected SettingsDialog(@Nullable Project project) {
    super(project);
  }
}
