// Stand-in for the host platform's ComponentPanelBuilder: builds the grey comment labels under settings components.
package com.intellij.openapi.ui.panel;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;

public final class ComponentPanelBuilder {
  private final JComponent myComponent;
  private String myLabelText;

  private ComponentPanelBuilder() {
    myComponent = null;
  }

  public ComponentPanelBuilder(@NotNull JComponent component) {
    myComponent = component;
  }

  public @NotNull ComponentPanelBuilder withLabel(@NotNull String labelText) {
    myLabelText = labelText;
    return this;
  }

  /** The label (when given) left of the component. */
  public @NotNull JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout(4, 0));
    if (myLabelText != null) {
      JLabel label = new JLabel(myLabelText);
      label.setLabelFor(myComponent);
      panel.add(label, BorderLayout.WEST);
    }
    panel.add(myComponent, BorderLayout.CENTER);
    return panel;
  }

  public static @NotNull JLabel createCommentComponent(@NotNull String commentText, boolean isCommentBelow, int maxLineLength,
                                                       boolean allowAutoWrapping) {
    // Line length, placement and wrapping are ignored here, while the platform wraps long comments
    // and uses its theme's comment colour, not plain grey.
    JLabel label = new JLabel(commentText.startsWith("<html>") ? commentText : "<html>" + commentText + "</html>");
    label.setForeground(Color.GRAY);
    return label;
  }
}
