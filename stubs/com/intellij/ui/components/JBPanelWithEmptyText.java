// Stand-in for the host platform's JBPanelWithEmptyText: a panel that shows a status text while it is empty.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.border.Border;
import java.awt.BorderLayout;

public class JBPanelWithEmptyText extends JPanel {
  private final StatusText myEmptyText = new StatusText();

  public JBPanelWithEmptyText() {
    super(new BorderLayout());
  }

  public JBPanelWithEmptyText(java.awt.LayoutManager layout) {
    super(layout);
  }

  public @NotNull StatusText getEmptyText() {
    return myEmptyText;
  }

  public @NotNull JBPanelWithEmptyText withEmptyText(@NotNull String text) {
    myEmptyText.setText(text);
    return this;
  }

  public @NotNull JBPanelWithEmptyText withBorder(@NotNull Border border) {
    setBorder(border);
    return this;
  }
}
