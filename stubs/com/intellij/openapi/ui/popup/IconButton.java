// Stand-in for the host platform's IconButton: the icons and tool tip of a small in-place button.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class IconButton {
  private final String myTooltip;
  private final Icon myRegular;
  private final Icon myHovered;

  public IconButton(@Nullable String tooltip, @Nullable Icon regular, @Nullable Icon hovered) {
    myTooltip = tooltip;
    myRegular = regular;
    myHovered = hovered;
  }

  public @Nullable String getTooltip() {
    return myTooltip;
  }

  public @Nullable Icon getRegular() {
    return myRegular;
  }

  public @Nullable Icon getHovered() {
    return myHovered;
  }
}
