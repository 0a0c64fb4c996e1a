package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the service's answer to a command (sent with the given arguments) into the caller's result.
 */
@FunctionalInterface
public interface JSLanguageServiceCommandProcessor<T> {
  @Nullable T process(@NotNull JSLanguageServiceObject object, @NotNull JSLanguageServiceAnswer answer);
}
