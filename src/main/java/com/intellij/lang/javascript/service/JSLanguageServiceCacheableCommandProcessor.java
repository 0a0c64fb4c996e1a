package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the answer to a cacheable command; a result kept for an equal command is handed to {@link #processFromCache} instead.
 */
public interface JSLanguageServiceCacheableCommandProcessor<T> {
  @Nullable T process(@NotNull JSLanguageServiceCacheableCommand command,
                      @NotNull JSLanguageServiceObject object,
                      @NotNull JSLanguageServiceAnswer answer);

  @Nullable T processFromCache(@NotNull JSLanguageServiceCacheableCommand command, @NotNull T result);
}
