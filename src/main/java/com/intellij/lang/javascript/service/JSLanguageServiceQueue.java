package com.intellij.lang.javascript.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A language service process that takes commands one after another and hands their answers back.
 */
public interface JSLanguageServiceQueue extends JSLanguageServiceExecutor {
  Logger LOGGER = Logger.getInstance(JSLanguageServiceQueue.class);

  Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  /**
   * Set on files that a language service generates, so they are not sent back to it.
   */
  Key<Boolean> GENERATED_FILE_MARKER = Key.create("JSLanguageServiceQueue.GENERATED_FILE_MARKER");

  /**
   * The future completes with the processor's result for the answer, or exceptionally when the
   * command could not be sent; null when the queue is no longer valid.
   */
  <T> @Nullable CompletableFuture<T> execute(@NotNull JSLanguageServiceCommand command,
                                             @NotNull JSLanguageServiceCommandProcessor<T> processor);

  /**
   * Sends the command without waiting; the callback, if any, gets the answer.
   */
  void executeNoBlocking(@NotNull JSLanguageServiceCommand command, @Nullable Consumer<? super JSLanguageServiceObject> callback);

  /**
   * As {@link #executeNoBlocking(JSLanguageServiceCommand, Consumer)}; once the command is written, afterSend gets the
   * arguments that were sent.
   */
  void executeNoBlocking(@NotNull JSLanguageServiceCommand command,
                         @Nullable Consumer<? super JSLanguageServiceObject> callback,
                         @Nullable Consumer<? super JSLanguageServiceObject> afterSend);

  /**
   * Drops the answers the queue keeps for commands that change nothing; a queue that keeps none has nothing to drop.
   */
  default void resetCaches() {
  }

  /**
   * Joins the service's process to whatever shows it (a console), and parts them when it ends.
   */
  interface ProcessConnector {
    void connectToProcessHandler(@NotNull ProcessHandler processHandler);

    void disconnectFromProcessHandler(boolean processTerminated);
  }

  /**
   * Where a service reports its start errors and the command it is working on.
   */
  interface ServiceInfoReporter {
    @NotNull String getPresentableServiceName();

    void startingError(@NotNull String errorText);

    void setProcess(@Nullable String text);
  }
}
