// Stand-in for the performance-testing plug-in's CommandProvider: an extension giving playback commands by their prefix.
package com.jetbrains.performancePlugin;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface CommandProvider {
  @NotNull Map<String, CreateCommand> getCommands();
}
