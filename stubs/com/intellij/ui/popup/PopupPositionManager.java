// Stand-in for the host platform's PopupPositionManager: places a popup beside the editor or list it belongs to.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopup;

public final class PopupPositionManager {
  private PopupPositionManager() {
  }

  /**
   * The stand-in has no lookup or editor window to place the popup by, so the popup keeps its place.
   */
  public static void positionPopupInBestPosition(JBPopup hint, Editor editor, DataContext dataContext) {
  }
}
