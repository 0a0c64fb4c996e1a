// Stand-in for the host platform's JBPopup: a popup window.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Dimension;

import javax.swing.JComponent;

public interface JBPopup extends Disposable {
  JComponent getContent();

  void setSize(Dimension size);

  default void setMinimumSize(Dimension size) {
    getContent().setMinimumSize(size);
  }

  default Dimension getMinimumSize() {
    return getContent().getMinimumSize();
  }

  void cancel();

  boolean isVisible();

  boolean isDisposed();

  void show(RelativePoint point);

  /** Shows the popup right under the component. */
  default void showUnderneathOf(@org.jetbrains.annotations.NotNull java.awt.Component component) {
    show(new RelativePoint(component, new java.awt.Point(0, component.getHeight())));
  }

  void showInBestPositionFor(DataContext dataContext);

  /** Shows the popup in the middle of the active window, else of the screen. */
  default void showCenteredInCurrentWindow(@org.jetbrains.annotations.NotNull com.intellij.openapi.project.Project project) {
    java.awt.Window window = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    if (window != null) {
      show(new RelativePoint(window, new java.awt.Point(window.getWidth() / 2, window.getHeight() / 2)));
    }
    else {
      java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      show(RelativePoint.fromScreen(new java.awt.Point(screen.width / 2, screen.height / 2)));
    }
  }

  /** Shows the popup at the top left of the editor. */
  default void showInBestPositionFor(com.intellij.openapi.editor.Editor editor) {
    show(new RelativePoint(editor.getContentComponent(), new java.awt.Point(0, 0)));
  }

  void setCaption(String title);

  /** Told when the popup opens and closes. */
  default void addListener(JBPopupListener listener) {
  }
}
