/*
 * Registers the JavaScript playback commands with the performance plugin, mapping each command
 * prefix to a constructor that takes the command text and its line. Map.of rejects duplicate keys,
 * so every prefix must stay distinct.
 */
package com.intellij.lang.javascript.performanceTesting;

import com.jetbrains.performancePlugin.CommandProvider;
import com.jetbrains.performancePlugin.CreateCommand;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class JSPerformanceCommands implements CommandProvider {
  @Override
  public @NotNull Map<String, CreateCommand> getCommands() {
    return Map.of("%jsResolveReferences", JSResolveReferencesCommand::new,
                  "%jsResolveReferencesUsingFlow", JSResolveReferencesUsingFlowCommand::new,
                  "%jsCompareParsers", JSCompareParsersCommand::new,
                  JSCheckParseErrorsCommand.PREFIX, JSCheckParseErrorsCommand::new,
                  JSBuildGistsCommand.PREFIX, JSBuildGistsCommand::new);
  }
}
