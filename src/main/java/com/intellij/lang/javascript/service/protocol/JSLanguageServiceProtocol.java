package com.intellij.lang.javascript.service.protocol;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How commands are written to a started language service and its answers matched to them.
 */
public interface JSLanguageServiceProtocol extends JSLanguageServiceConnector {
  /**
   * Writes the command with its arguments; the result consumer gets the answer. Returns a token
   * that {@link #cancelCommand(Object)} takes.
   */
  @NotNull Object sendCommand(@NotNull JSLanguageServiceCommand command,
                              @NotNull JSLanguageServiceObject data,
                              @Nullable JSLanguageServiceAnswerConsumer resultConsumer) throws Exception;

  /**
   * Forgets the consumers of the commands the token names; their answers are then dropped.
   */
  void cancelCommand(@Nullable Object cancellationToken);

  @NotNull Gson getGson();
}
