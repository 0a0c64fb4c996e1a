// Stand-in for the host platform's JBSplitter: two components side by side (or one above the other) at a proportion.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class JBSplitter extends JSplitPane {
  private String mySplitterProportionKey;

  public JBSplitter() {
    this(false, 0.5f);
  }

  public JBSplitter(boolean vertical) {
    this(vertical, 0.5f);
  }

  public JBSplitter(boolean vertical, float proportion) {
    super(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    setResizeWeight(proportion);
  }

  public JBSplitter(boolean vertical, float proportion, float minProportion, float maxProportion) {
    this(vertical, Math.max(minProportion, Math.min(maxProportion, proportion)));
  }

  /** The key the proportion is kept under between sessions. */
  public @Nullable String getSplitterProportionKey() {
    return mySplitterProportionKey;
  }

  public void setSplitterProportionKey(@Nullable String key) {
    mySplitterProportionKey = key;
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
