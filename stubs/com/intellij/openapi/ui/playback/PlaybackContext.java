// Stand-in for the host platform's PlaybackContext: what a playback (performance script) command runs in and reports to.
package com.intellij.openapi.ui.playback;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface PlaybackContext {
  @NotNull Project getProject();

  /** Reports a line of the command's output; currentLine is the script line, or -1. */
  void message(@NotNull String text, int currentLine);
}
