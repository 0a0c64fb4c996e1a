// Stand-in for the performance-testing plug-in's CreateCommand: makes a playback command from its script line.
package com.jetbrains.performancePlugin;

import com.intellij.openapi.ui.playback.commands.AbstractCommand;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface CreateCommand {
  @NotNull AbstractCommand invoke(@NotNull String text, int line);
}
