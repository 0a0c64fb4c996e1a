// Stand-in for the host platform's AutoPopupController: opens the completion popup of an editor after typing; this host has no popup.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class AutoPopupController {
  public static @NotNull AutoPopupController getInstance(@NotNull Project project) {
    return new AutoPopupController();
  }

  /** The host shows completion in the editor later; without a completion popup here nothing is scheduled. */
  public void scheduleAutoPopup(@NotNull Editor editor) {
  }
}
