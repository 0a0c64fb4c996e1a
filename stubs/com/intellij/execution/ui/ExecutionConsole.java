// Stand-in for the host platform's ExecutionConsole: the view that shows a run's output.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface ExecutionConsole extends Disposable {
  JComponent getComponent();

  /** The component to focus when the console is shown. */
  default JComponent getPreferredFocusableComponent() {
    return getComponent();
  }
}
