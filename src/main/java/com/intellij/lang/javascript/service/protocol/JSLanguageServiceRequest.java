package com.intellij.lang.javascript.service.protocol;

import org.jetbrains.annotations.NotNull;

/**
 * One request line to a node language service: the command's name, its arguments, the number its answer comes back under
 * (seq) and the session of the service it is meant for.
 */
public class JSLanguageServiceRequest {
  public final @NotNull String command;
  public final @NotNull JSLanguageServiceObject arguments;
  public final long sessionId;
  public final int seq;

  public JSLanguageServiceRequest(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceObject arguments, long sessionId,
                                  int seq) {
    this.command = command.getCommand();
    this.arguments = arguments;
    this.sessionId = sessionId;
    this.seq = seq;
  }
}
