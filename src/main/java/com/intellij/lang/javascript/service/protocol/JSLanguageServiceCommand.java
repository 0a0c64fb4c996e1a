package com.intellij.lang.javascript.service.protocol;

import org.jetbrains.annotations.NotNull;

/**
 * A request to a language service, sent under its command name.
 */
public interface JSLanguageServiceCommand {
  @NotNull String getCommand();
}
