// Stand-in for the host platform's ListPopup: a popup with a list of items to choose from.
package com.intellij.openapi.ui.popup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

public interface ListPopup extends JBPopup {
  void setAdText(String text, int alignment);

  void addListener(JBPopupListener listener);

  Dimension getSize();

  void setLocation(Point screenPoint);

  void show(Component owner);

  /** Whether a single entry is chosen at once instead of showing the popup; the stand-in popups show every list. */
  default void setHandleAutoSelectionBeforeShow(boolean autoHandle) {
  }
}
