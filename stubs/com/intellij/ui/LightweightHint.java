// Stand-in for the host platform's LightweightHint: a small hint showing a component.
package com.intellij.ui;

import javax.swing.JComponent;

public class LightweightHint {
  private final JComponent myComponent;

  public LightweightHint(JComponent component) {
    myComponent = component;
  }

  public JComponent getComponent() {
    return myComponent;
  }
}
