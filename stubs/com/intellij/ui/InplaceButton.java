// Stand-in for the host platform's InplaceButton: a small icon button that runs a listener when clicked.
package com.intellij.ui;

import com.intellij.openapi.ui.popup.IconButton;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import java.awt.event.ActionListener;

public class InplaceButton extends JButton {
  public InplaceButton(@NotNull IconButton source, @NotNull ActionListener listener) {
    super(source.getRegular());
    setToolTipText(source.getTooltip());
    setBorderPainted(false);
    setContentAreaFilled(false);
    addActionListener(listener);
  }
}
