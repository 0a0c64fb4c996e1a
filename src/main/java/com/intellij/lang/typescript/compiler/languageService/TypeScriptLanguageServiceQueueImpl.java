/*
 * Wraps a language-service queue with a cache of answers to cacheable commands. Any command that
 * is not cacheable, sent through execute or executeNoBlocking, clears the cache first because it
 * may change the server's files. executeWithCache serves equal commands from the cache and stores
 * fresh answers. A generation counter, raised on each reset, keeps an answer to a request sent
 * before a reset from being stored after it. Disposing the queue also disposes its server state.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.javascript.service.JSAsyncLanguageServiceBase;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommandProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceCommandProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceQueueImpl;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The queue of one tsserver process with its server state. Answers of cacheable commands (the
 * diagnostics requests) are kept by command and arguments until a command that may change the
 * server's files is sent, or the caches are reset.
 */
public class TypeScriptLanguageServiceQueueImpl extends JSLanguageServiceQueueImpl {
  private final @NotNull JSLanguageServiceProtocol myProtocol;
  private final @NotNull TypeScriptLanguageServiceCache myCache;
  private final @NotNull TypeScriptServerState myServerState;
  /**
   * Counts cache resets. Its monitor also orders resets against puts, so neither can run in the
   * middle of the other.
   */
  private final AtomicInteger myCacheGeneration = new AtomicInteger();

  public TypeScriptLanguageServiceQueueImpl(@NotNull Project project,
                                            @NotNull JSLanguageServiceProtocol protocol,
                                            @Nullable JSLanguageServiceQueue.ProcessConnector processConnector,
                                            @NotNull JSAsyncLanguageServiceBase.JSLanguageServiceInfoReporter reporter,
                                            @NotNull TypeScriptLanguageServiceCache cache,
                                            @NotNull TypeScriptServerState state) {
    super(project, protocol, processConnector, reporter);
    myProtocol = protocol;
    myCache = cache;
    myServerState = state;
  }

  public @NotNull TypeScriptServerState getServerState() {
    return myServerState;
  }

  @Override
  public <T> @Nullable CompletableFuture<T> execute(@NotNull JSLanguageServiceCommand command,
                                                    @NotNull JSLanguageServiceCommandProcessor<T> processor) {
    // Clearing before sending, not after the answer, means a cacheable request made after this
    // call cannot read an answer from before it.
    resetCachesOnChange(command);
    return super.execute(command, processor);
  }

  @Override
  public void executeNoBlocking(@NotNull JSLanguageServiceCommand command,
                                @Nullable Consumer<? super JSLanguageServiceObject> callback,
                                @Nullable Consumer<? super JSLanguageServiceObject> afterSend) {
    resetCachesOnChange(command);
    super.executeNoBlocking(command, callback, afterSend);
  }

  /**
   * The kept answer of an equal command is handed to the processor's processFromCache; otherwise
   * the command is sent and its processed answer kept.
   */
  public <T> @Nullable CompletableFuture<T> executeWithCache(@NotNull JSLanguageServiceCacheableCommand command,
                                                             @NotNull JSLanguageServiceCacheableCommandProcessor<T> processor) {
    // The cast throws ClassCastException for a cacheable command that is not a
    // JSLanguageServiceCommand. The key joins the command name and its arguments as JSON.
    String key = getCacheKey((JSLanguageServiceCommand)command);
    // The generation is read before the cache lookup and the send, so a reset at any later point
    // marks this answer as stale.
    int generation = myCacheGeneration.get();
    T cached = myCache.get(key);
    // A null result looks the same as a miss here, so a command whose processed answer is null is
    // sent every time.
    if (cached != null) {
      return CompletableFuture.completedFuture(processor.processFromCache(command, cached));
    }
    // This goes straight to super.execute. This class's execute would only add a reset check,
    // which a cacheable command never triggers.
    return super.execute((JSLanguageServiceCommand)command, (object, answer) -> {
      T result = processor.process(command, object, answer);
      synchronized (myCacheGeneration) {
        // Example: generation 4 is read, then a non-cacheable command raises it to 5. The answer
        // that arrives later is returned to the caller but not stored.
        if (myCacheGeneration.get() == generation) {
          myCache.put(key, result);
        }
      }
      return result;
    });
  }

  public void resetCaches() {
    synchronized (myCacheGeneration) {
      // Raising the generation under the same lock as the reset makes any answer still in flight
      // skip its put.
      myCacheGeneration.incrementAndGet();
      myCache.reset();
    }
  }

  private void resetCachesOnChange(@NotNull JSLanguageServiceCommand command) {
    if (!(command instanceof JSLanguageServiceCacheableCommand)) {
      resetCaches();
    }
  }

  private @NotNull String getCacheKey(@NotNull JSLanguageServiceCommand command) {
    JSLanguageServiceObject arguments = command instanceof JSLanguageServiceSimpleCommand simpleCommand
                                        ? simpleCommand.toSerializableObject() : null;
    // Commands that are not simple commands serialize null arguments, so all of them with the same
    // name share one key, "name:null".
    return command.getCommand() + ":" + myProtocol.getGson().toJson(arguments);
  }

  @Override
  protected void doDispose() {
    // The server state is disposed before the queue itself, which stops it from accepting new
    // delayed updates.
    Disposer.dispose(myServerState);
    super.doDispose();
  }
}
