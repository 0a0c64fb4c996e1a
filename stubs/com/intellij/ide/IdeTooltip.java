// Stand-in for the host platform's IdeTooltip: a tooltip with its content, shown at a point of a component.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Point;

public class IdeTooltip {
  private final Component myComponent;
  private final Point myPoint;
  private final JComponent myTipComponent;

  public IdeTooltip(@NotNull Component component, @NotNull Point point, @NotNull JComponent tipComponent) {
    myComponent = component;
    myPoint = point;
    myTipComponent = tipComponent;
  }

  public @NotNull Component getComponent() {
    return myComponent;
  }

  public @NotNull Point getPoint() {
    return myPoint;
  }

  public @NotNull JComponent getTipComponent() {
    return myTipComponent;
  }
}
