/*
 * Builds each command's arguments once, hands them to the protocol through the inherited submit
 * step, and gives back either a CompletableFuture or nothing. execute and the three-argument
 * executeNoBlocking both go through send. The two-argument overload only forwards without an
 * afterSend. Only execute passes a future to send, so only it learns that a write failed.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.openapi.project.Project;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The queue over a protocol: each command is written to the service on the executor's thread, after
 * the service has started, and its answer comes back through the protocol's callback.
 */
public class JSLanguageServiceQueueImpl extends JSLanguageServiceExecutorImpl implements JSLanguageServiceQueue {
  private final @NotNull Project myProject;
  private final @NotNull JSLanguageServiceProtocol myProtocol;

  public JSLanguageServiceQueueImpl(@NotNull Project project,
                                    @NotNull JSLanguageServiceProtocol protocol,
                                    @Nullable ProcessConnector processConnector,
                                    @NotNull ServiceInfoReporter reporter) {
    super(project, protocol, processConnector, reporter);
    myProject = project;
    myProtocol = protocol;
  }

  @Override
  public <T> @Nullable CompletableFuture<T> execute(@NotNull JSLanguageServiceCommand command,
                                                    @NotNull JSLanguageServiceCommandProcessor<T> processor) {
    // An invalid queue yields null rather than a future, so callers must handle null as well as an
    // exceptional completion.
    if (!isValid()) return null;
    CompletableFuture<T> result = new CompletableFuture<>();
    // The same arguments object is given to the protocol and to the processor, so the processor
    // reads exactly what was written.
    JSLanguageServiceObject data = getArguments(command);
    // The future goes to two places: the answer completes it normally, and a failed send completes
    // it exceptionally. A CompletableFuture ignores every completion after the first, so whichever
    // comes first decides the result.
    send(command, data, answer -> {
      try {
        // Any Throwable from the processor, unchecked ones included, fails the future instead of
        // escaping into the protocol's callback.
        result.complete(processor.process(data, answer));
      }
      catch (Throwable e) {
        result.completeExceptionally(e);
      }
    }, result);
    return result;
  }

  @Override
  public void executeNoBlocking(@NotNull JSLanguageServiceCommand command, @Nullable Consumer<? super JSLanguageServiceObject> callback) {
    executeNoBlocking(command, callback, null);
  }

  @Override
  public void executeNoBlocking(@NotNull JSLanguageServiceCommand command,
                                @Nullable Consumer<? super JSLanguageServiceObject> callback,
                                @Nullable Consumer<? super JSLanguageServiceObject> afterSend) {
    if (!isValid()) return;
    JSLanguageServiceObject data = getArguments(command);
    // Wrapping the callback fits it to the Consumer of answers that send takes; a null callback
    // stays null, so the protocol gets no consumer.
    send(command, data, callback == null ? null : answer -> callback.accept(answer), null);
    if (afterSend != null) {
      // afterSend is queued only after send has returned, and it receives the same arguments
      // object that was handed to sendCommand.
      myExecutorService.execute(() -> afterSend.accept(data));
    }
  }

  private void send(@NotNull JSLanguageServiceCommand command,
                    @NotNull JSLanguageServiceObject data,
                    @Nullable Consumer<JSLanguageServiceAnswer> consumer,
                    @Nullable CompletableFuture<?> result) {
    // sent completes with the protocol's cancellation token when sendCommand returns, or with its
    // exception when it throws.
    Future<Object> sent = submit(command.getPresentableText(myProject),
                                 () -> myProtocol.sendCommand(command, data, consumer == null ? null : consumer::accept));
    // Without a future there is nobody to tell about a failed send, so no watcher is queued.
    if (result == null) return;
    // The executor has one thread, so this runs after the send above and sees whether it failed
    // (service not started, write error).
    myExecutorService.execute(() -> {
      try {
        // The token itself is ignored; on success the answer, not this step, completes the future.
        sent.get();
      }
      catch (ExecutionException e) {
        // Unwrapping gives the caller the protocol's own exception rather than the
        // ExecutionException around it.
        result.completeExceptionally(e.getCause());
      }
      catch (Exception e) {
        // An interrupted or cancelled wait also fails the future, so it still ends.
        result.completeExceptionally(e);
      }
    });
  }

  /**
   * Only a JSLanguageServiceSimpleCommand carries arguments; every other command sends
   * NULL_SERVICE_OBJECT.
   */
  private static @NotNull JSLanguageServiceObject getArguments(@NotNull JSLanguageServiceCommand command) {
    return command instanceof JSLanguageServiceSimpleCommand simpleCommand
           ? simpleCommand.toSerializableObject()
           : JSLanguageServiceObject.NULL_SERVICE_OBJECT;
  }
}
