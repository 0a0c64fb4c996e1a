/*
 * Base for language services that talk to a process through a JSLanguageServiceQueue: it narrows
 * the parent's process getters to that queue type and adds two ways to send a command, one
 * returning a future filled by a response processor and one that sends without waiting. It also
 * holds a default reporter that tests can replace.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.linter.LinterLanguageServiceClient;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.openapi.project.Project;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public abstract class JSLanguageServiceBase extends JSAsyncLanguageServiceBase implements LinterLanguageServiceClient {
  @SuppressWarnings({"NullableProblems", "NotNullFieldNotInitialized"})
  protected volatile @NotNull JSLanguageServiceInfoReporter myDefaultReporter = createDefaultReporter();

  public JSLanguageServiceBase(@NotNull Project project) {
    super(project);
  }

  public JSLanguageServiceBase(@NotNull Project project, @NotNull String consoleId) {
    super(project, consoleId);
  }

  public final @Nullable <T> CompletableFuture<@Nullable T> sendCommand(
    @NotNull JSLanguageServiceSimpleCommand command,
    @NotNull JSLanguageServiceCommandProcessor<T> processor)
  {
    JSLanguageServiceQueue process = getProcess();
    // With no process the method returns null rather than a future, so callers must check for null
    // before chaining.
    if (process == null) return null;
    return process.execute(command, processor);
  }

  public final void sendCommand(@NotNull JSLanguageServiceSimpleCommand command) {
    JSLanguageServiceQueue process = getProcess();
    if (process == null) return;
    // Sent without a response processor; with no process the command is dropped silently.
    process.executeNoBlocking(command, null);
  }

  @Override
  protected abstract @Nullable JSLanguageServiceQueue createLanguageServiceQueue();

  @Override
  protected @Nullable JSLanguageServiceQueue getProcess() {
    // Narrows the parent's process to the queue type this class works with.
    return (JSLanguageServiceQueue)super.getProcess();
  }

  @Override
  protected @Nullable JSLanguageServiceQueue getProcessIfCreated() {
    return (JSLanguageServiceQueue)super.getProcessIfCreated();
  }

  @Override
  public final boolean isServiceCreated() {
    // True once a queue exists; uses getProcessIfCreated, so asking does not go through
    // getProcess.
    return getProcessIfCreated() != null;
  }

  @Override
  public @Nullable String getServiceCreationError() {
    JSLanguageServiceExecutor service = getProcessIfCreated();
    // No error is reported while no process has been created.
    return service == null ? null : service.getStartErrorMessage();
  }

  public final @NotNull JSAsyncLanguageServiceBase.JSLanguageServiceInfoReporter getReporter() {
    // Reads the volatile field once, so the caller gets one consistent reporter even if it is
    // replaced concurrently.
    @NotNull JSAsyncLanguageServiceBase.JSLanguageServiceInfoReporter myDefaultReporter = this.myDefaultReporter;
    return myDefaultReporter;
  }

  @TestOnly
  public final void setDefaultReporter(@NotNull JSLanguageServiceInfoReporter defaultReporter) {
    myDefaultReporter = defaultReporter;
  }
}
