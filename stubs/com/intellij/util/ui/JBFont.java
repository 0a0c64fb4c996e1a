// Stand-in for the host platform's JBFont: the label font and its heading sizes.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.UIManager;
import java.awt.Font;

public class JBFont extends Font {
  private JBFont(@NotNull Font font) {
    super(font);
  }

  public static @NotNull JBFont label() {
    Font font = UIManager.getFont("Label.font");
    return new JBFont(font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 13));
  }

  public static @NotNull JBFont h3() {
    return label().deriveFont(label().getSize2D() + 3);
  }

  @Override
  public @NotNull JBFont deriveFont(float size) {
    return new JBFont(super.deriveFont(size));
  }

  public @NotNull JBFont asBold() {
    return new JBFont(deriveFont(Font.BOLD));
  }

}
