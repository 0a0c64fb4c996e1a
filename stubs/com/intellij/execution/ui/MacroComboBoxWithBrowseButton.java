// Stand-in for the host platform's MacroComboBoxWithBrowseButton: an editable path field with a button that picks a file into it (no macro list).
package com.intellij.execution.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.TextAccessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class MacroComboBoxWithBrowseButton extends JPanel implements TextAccessor {
  private final TextFieldWithBrowseButton myField = new TextFieldWithBrowseButton();

  public MacroComboBoxWithBrowseButton(@NotNull FileChooserDescriptor descriptor, @Nullable Project project) {
    super(new BorderLayout());
    add(myField, BorderLayout.CENTER);
  }

  @Override
  public void setText(String text) {
    myField.setText(text);
  }

  @Override
  public @NotNull String getText() {
    return myField.getText();
  }
}
