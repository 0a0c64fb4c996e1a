// Stand-in for the host platform's NavigationUtil: helpers for navigation popups.
package com.intellij.codeInsight.navigation;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import org.jetbrains.annotations.NotNull;

public final class NavigationUtil {
  private NavigationUtil() {
  }

  /** Closes the popup when the project's indexes start to rebuild, since its items may then be stale. */
  public static void hidePopupIfDumbModeStarts(@NotNull JBPopup popup, @NotNull Project project) {
    if (DumbService.isDumb(project)) {
      popup.cancel();
      return;
    }
    project.getMessageBus().connect(popup).subscribe(DumbService.DUMB_MODE, new DumbService.DumbModeListener() {
      @Override
      public void enteredDumbMode() {
        popup.cancel();
      }
    });
  }
}
