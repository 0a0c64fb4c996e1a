package com.intellij.lang.javascript.service.protocol;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the answer to one command.
 */
@FunctionalInterface
public interface JSLanguageServiceAnswerConsumer {
  void consume(@NotNull JSLanguageServiceAnswer answer);
}
