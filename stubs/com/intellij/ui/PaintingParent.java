// Stand-in for the host platform's PaintingParent: a panel that wraps a component for painting.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public interface PaintingParent {
  class Wrapper extends JPanel implements PaintingParent {
    public Wrapper(JComponent component) {
      super(new BorderLayout());
      add(component, BorderLayout.CENTER);
    }
  }
}
