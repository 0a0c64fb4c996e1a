package com.intellij.lang.javascript.linter;

import org.jetbrains.annotations.Nullable;

/**
 * A linter that runs as a language service process; the linter settings show whether it started.
 */
public interface LinterLanguageServiceClient {
  boolean isServiceCreated();

  /**
   * Why the service could not be created, or null.
   */
  @Nullable String getServiceCreationError();
}
