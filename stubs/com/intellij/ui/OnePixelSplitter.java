// Stand-in for the host platform's OnePixelSplitter: two components split at a proportion, one above the other or side by side.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class OnePixelSplitter extends JSplitPane {
  public OnePixelSplitter(boolean vertical, float proportion) {
    super(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    setDividerSize(1);
    setResizeWeight(proportion);
  }

  public @Nullable JComponent getFirstComponent() {
    return (JComponent)getLeftComponent();
  }

  public void setFirstComponent(@Nullable JComponent component) {
    setLeftComponent(component);
  }

  public @Nullable JComponent getSecondComponent() {
    return (JComponent)getRightComponent();
  }

  public void setSecondComponent(@Nullable JComponent component) {
    setRightComponent(component);
  }
}
