package com.intellij.lang.javascript.service.protocol;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to a language service, sent under its command name.
 */
public interface JSLanguageServiceCommand {
  @NotNull String getCommand();

  /**
   * The text shown while the service works on the command; null shows nothing.
   */
  default @Nullable String getPresentableText(@NotNull Project project) {
    return null;
  }
}
