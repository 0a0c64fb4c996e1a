// Stand-in for the host platform's run configurations dialog: a plain dialog; the stand-in host lists no configurations in it.
package com.intellij.execution.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class EditConfigurationsDialog extends DialogWrapper {
  private final JPanel myPanel = new JPanel();

  public EditConfigurationsDialog(@NotNull Project project) {
    super(project);
    setTitle("Run/Debug Configurations");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myPanel;
  }
}
