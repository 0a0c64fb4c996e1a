// Stand-in for the host platform's ComponentPanelBuilder: builds the grey comment labels under settings components.
package com.intellij.openapi.ui.panel;

import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;
import java.awt.Color;

public final class ComponentPanelBuilder {
  private ComponentPanelBuilder() {
  }

  public static @NotNull JLabel createCommentComponent(@NotNull String commentText, boolean isCommentBelow, int maxLineLength,
                                                       boolean allowAutoWrapping) {
    JLabel label = new JLabel(commentText.startsWith("<html>") ? commentText : "<html>" + commentText + "</html>");
    label.setForeground(Color.GRAY);
    return label;
  }
}
