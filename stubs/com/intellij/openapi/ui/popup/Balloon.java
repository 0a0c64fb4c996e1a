// Stand-in for the host platform's Balloon: a callout popup with a message.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Dimension;

public interface Balloon extends Disposable {
  enum Position {below, above, atLeft, atRight}

  Dimension getPreferredSize();

  void show(RelativePoint target, Position preferredPosition);

  void hide();

  boolean isDisposed();

  /** The listener hears when the balloon closes. */
  void addListener(JBPopupListener listener);
}
