// Stand-in for the host platform's JBPopup: a popup window.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;

import java.awt.Dimension;

import javax.swing.JComponent;

public interface JBPopup extends Disposable {
  JComponent getContent();

  void setSize(Dimension size);

  void cancel();

  boolean isVisible();
}
