// Stand-in for the host platform's PopupUtil: shows a popup beside the button an action event came from.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.popup.JBPopup;
import org.jetbrains.annotations.NotNull;

import java.awt.event.InputEvent;

public final class PopupUtil {
  private PopupUtil() {
  }

  /** Under the event's component, else at the best place for the event's data. */
  public static void showForActionButtonEvent(@NotNull JBPopup popup, @NotNull AnActionEvent e) {
    InputEvent inputEvent = e.getInputEvent();
    if (inputEvent != null && inputEvent.getComponent() != null) {
      popup.showUnderneathOf(inputEvent.getComponent());
    }
    else {
      popup.showInBestPositionFor(e.getDataContext());
    }
  }
}
