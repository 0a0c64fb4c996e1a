/*
 * Answers Flow error highlighting without a long-running server. Each highlight request runs the
 * flow executable with `check --json` on a pool thread and parses the JSON report into errors for
 * the one file. The executable is looked up on the calling thread before the task starts, so a
 * file without one gets null rather than a future. The other queries (definitions, modules, types,
 * completion, coverage) all return null, an empty collection or nothing.
 */
package com.intellij.lang.javascript.flow;

import com.google.gson.JsonParser;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Flow service that runs the flow command line and reads its JSON output.
 */
public final class FlowJSCliService extends FlowJSServerService {
  /**
   * Command failures in highlight are logged here at debug level only.
   */
  public static final Logger LOGGER = Logger.getInstance(FlowJSCliService.class);

  public FlowJSCliService(@NotNull FlowJSConfig config, @NotNull Project project) {
    super(config, project);
  }

  /**
   * No process is kept: each request runs the command line.
   */
  @Override
  protected @Nullable JSLanguageServiceExecutor createLanguageServiceQueue() {
    return null;
  }

  /**
   * Nothing to start: each request runs the command line.
   */
  @Override
  public boolean isServiceStarted() {
    return true;
  }

  /**
   * Runs `flow check --json` in the Flow project's directory and keeps the errors of the file.
   */
  @Override
  public @Nullable CompletableFuture<List<JSAnnotationError>> highlight(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    // A file with no VirtualFile, such as one held only in memory, gets no executable, so
    // highlight returns null and no process runs.
    FlowJSSettings.FlowJSExecutable executable = virtualFile == null ? null : FlowJSSettingsManager.getFlowExecutable(virtualFile, myProject);
    if (executable == null) return null;
    // Read on the calling thread. The same path becomes the process's work directory and is also
    // handed to the parser together with the file's own path.
    String baseDirectoryPath = myConfig.getConfigDirectory().getPath();
    // supplyAsync without an executor runs the task on the common ForkJoinPool.
    return CompletableFuture.supplyAsync(() -> {
      GeneralCommandLine commandLine = executable.createCommandLine(myProject);
      commandLine.addParameters("check", "--json");
      commandLine.setWorkDirectory(baseDirectoryPath);
      try {
        // runProcess blocks until flow exits; only standard output is read.
        String output = new CapturingProcessHandler(commandLine).runProcess().getStdout();
        // Empty output parses to JsonNull, so getAsJsonObject throws IllegalStateException; the
        // RuntimeException catch below takes that case too.
        return FlowJSErrorsParser.Companion.parseFlowErrors(virtualFile.getPath(), baseDirectoryPath, JsonParser.parseString(output).getAsJsonObject());
      }
      catch (ExecutionException | RuntimeException e) {
        LOGGER.debug(e.getMessage(), e);
        // A launch failure or output that won't parse completes the future with an empty list, not
        // exceptionally.
        return Collections.emptyList();
      }
    });
  }

  /**
   * With no server to ask, this query and the ones below answer null or empty at once.
   */
  @Override
  public @Nullable PsiElement getDefinitionOfElement(@NotNull Document document, @NotNull PsiElement element) {
    return null;
  }

  @Override
  public @Nullable PsiElement findModuleOfElement(@NotNull Document document, @NotNull PsiElement element) {
    return null;
  }

  @Override
  public @Nullable String getTypeOfElement(@NotNull JSElement element) {
    return null;
  }

  /**
   * Left empty because there is nothing to prepare before completion.
   */
  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
  }

  @Override
  public @NotNull Map<String, String> getCompletionOfElement(@NotNull PsiFile originalFile,
                                                             @NotNull Document document,
                                                             @NotNull CompletionParameters parameters,
                                                             @NotNull String text) {
    return Collections.emptyMap();
  }

  @Override
  public @NotNull List<JSAnnotationError> getCoverageOfFile(@NotNull PsiFile originalFile) {
    return Collections.emptyList();
  }
}
