// Stand-in for the host platform's ComboboxWithBrowseButton: a combo box with a browse button beside it.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComboBox;

public class ComboboxWithBrowseButton extends ComponentWithBrowseButton<JComboBox> implements Disposable {
  public ComboboxWithBrowseButton(@NotNull JComboBox comboBox) {
    super(comboBox, null);
  }

  public final @NotNull JComboBox getComboBox() {
    return getChildComponent();
  }

  @Override
  public void dispose() {
  }
}
