package com.intellij.lang.javascript.service;

import com.google.gson.Gson;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.integration.JSAnnotationRangeError;
import com.intellij.lang.javascript.service.protocol.JSCommandLineBuilder;
import com.intellij.openapi.application.PluginPathManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

public final class JSLanguageServiceUtil {
  /**
   * Waits for a starting service without a time limit (for debugging a service).
   */
  public static final boolean TIMEOUT_DISABLED = Boolean.getBoolean("js.language.service.timeout.disabled");

  /**
   * How long a request waits for the service's answer, in milliseconds.
   */
  public static long getTimeout() {
    return TIMEOUT_DISABLED ? Integer.MAX_VALUE : 2000;
  }

  /**
   * How long a request made for an action (which the user waits on) waits for the service's answer, in milliseconds.
   */
  public static long getShortTimeout() {
    return TIMEOUT_DISABLED ? Integer.MAX_VALUE : 500;
  }

  private JSLanguageServiceUtil() {
  }

  /**
   * The serializer of the requests of a service started by the run; the run is local, so paths go as they are.
   */
  public static @NotNull Gson createGson(@NotNull NodeTargetRun targetRun) {
    return JSLanguageServiceQueue.GSON;
  }

  /**
   * The interpreter when it can run the service (it names a valid node); null otherwise.
   */
  public static @Nullable NodeJsInterpreter getInterpreterIfValid(@Nullable NodeJsInterpreter interpreter) {
    return interpreter != null && interpreter.validate(null) == null ? interpreter : null;
  }

  /**
   * What a span of a service's answer (0-based lines and columns of the document) points at; null when the span is not in
   * the document.
   */
  public static @Nullable PsiElementInfo getElementInfo(@Nullable PsiFile psiFile,
                                                        @NotNull Document document,
                                                        int startLine,
                                                        int startColumn,
                                                        int endLine,
                                                        int endColumn) {
    if (startLine < 0 || endLine < startLine || endLine >= document.getLineCount()) return null;
    int start = Math.min(document.getLineStartOffset(startLine) + startColumn, document.getLineEndOffset(startLine));
    int end = Math.min(document.getLineStartOffset(endLine) + endColumn, document.getLineEndOffset(endLine));
    if (end < start) return null;
    TextRange range = new TextRange(start, end);
    PsiElement element = psiFile != null ? findElementWithRange(psiFile, range) : null;
    return new PsiElementInfo(element, element != null ? null : range);
  }

  /**
   * What an error of a service points at: from its start to its end when it knows one, else the point where it starts.
   */
  public static @Nullable PsiElementInfo getElementInfo(@Nullable PsiFile psiFile,
                                                        @NotNull Document document,
                                                        @NotNull JSAnnotationError error) {
    if (error instanceof JSAnnotationRangeError rangeError) {
      return getElementInfo(psiFile, document, error.getLine(), error.getColumn(), rangeError.getEndLine(), rangeError.getEndColumn());
    }
    return getElementInfo(psiFile, document, error.getLine(), error.getColumn(), error.getLine(), error.getColumn());
  }

  private static @Nullable PsiElement findElementWithRange(@NotNull PsiFile psiFile, @NotNull TextRange range) {
    PsiElement element = psiFile.findElementAt(range.getStartOffset());
    while (element != null && !(element instanceof PsiFile)) {
      TextRange elementRange = element.getTextRange();
      if (elementRange.getStartOffset() != range.getStartOffset() || elementRange.getEndOffset() > range.getEndOffset()) return null;
      if (elementRange.getEndOffset() == range.getEndOffset()) return element;
      element = element.getParent();
    }
    return null;
  }

  /**
   * The element whose text is exactly a service's span (the range is then null: the whole element); without such an
   * element, the span in the file.
   */
  public static final class PsiElementInfo {
    private final @Nullable PsiElement myElement;
    private final @Nullable TextRange myRange;

    public PsiElementInfo(@Nullable PsiElement element, @Nullable TextRange range) {
      myElement = element;
      myRange = range;
    }

    public @Nullable PsiElement getElement() {
      return myElement;
    }

    public @Nullable TextRange getRange() {
      return myRange;
    }
  }

  /**
   * The serializer the service's answers are read with: the one its requests go out with (its process runs on this machine).
   */
  public static @NotNull Gson getGson(@NotNull JSLanguageServiceBase service) {
    return JSLanguageServiceQueue.GSON;
  }

  /**
   * The text with its line breaks turned into the file's own separator, so that offsets match the file the service reads.
   */
  public static @NotNull CharSequence convertLineSeparatorsToFileOriginal(@NotNull Project project,
                                                                          @NotNull CharSequence text,
                                                                          @NotNull VirtualFile file) {
    String separator = FileDocumentManager.getInstance().getLineSeparator(file, project);
    return "\n".equals(separator) ? text : text.toString().replace("\n", separator);
  }

  /**
   * The service's node debug options (the debug options property of the service) go to node before the script.
   */
  public static void addNodeProcessArguments(@NotNull TargetedCommandLineBuilder commandLine,
                                             @Nullable String serviceName,
                                             @Nullable String debugOptions) {
    if (debugOptions != null) {
      commandLine.addParameters(ParametersList.parse(debugOptions));
    }
  }

  /**
   * A builder without parameters takes the debug options through NODE_OPTIONS.
   */
  public static void addNodeProcessArguments(@NotNull JSCommandLineBuilder commandLine,
                                             @Nullable String serviceName,
                                             @Nullable String debugOptions) {
    if (debugOptions != null) {
      commandLine.setEnvironment("NODE_OPTIONS", debugOptions);
    }
  }

  /**
   * Node options that the registry gives the service (e.g. a memory limit) go to node before the script.
   */
  public static void addNodeProcessArgumentsFromRegistry(@NotNull TargetedCommandLineBuilder commandLine,
                                                         @Nullable String serviceName,
                                                         @NotNull Supplier<String> registryArguments) {
    String arguments = registryArguments.get();
    if (arguments != null && !arguments.isBlank()) {
      commandLine.addParameters(ParametersList.parse(arguments));
    }
  }

  /**
   * A builder without parameters takes the registry's node options through NODE_OPTIONS.
   */
  public static void addNodeProcessArgumentsFromRegistry(@NotNull JSCommandLineBuilder commandLine,
                                                         @Nullable String serviceName,
                                                         @NotNull Supplier<String> registryArguments) {
    String arguments = registryArguments.get();
    if (arguments != null && !arguments.isBlank()) {
      commandLine.setEnvironment("NODE_OPTIONS", arguments);
    }
  }

  /**
   * The folders that the registry adds to the service's module lookup go to NODE_PATH.
   */
  public static void addNodePathFromRegistry(@NotNull TargetedCommandLineBuilder commandLine, @NotNull Supplier<String> registryPath) {
    String path = registryPath.get();
    if (path != null && !path.isBlank()) {
      commandLine.addEnvironmentVariable("NODE_PATH", path);
    }
  }

  public static void addNodePathFromRegistry(@NotNull JSCommandLineBuilder commandLine, @NotNull Supplier<String> registryPath) {
    String path = registryPath.get();
    if (path != null && !path.isBlank()) {
      commandLine.setEnvironment("NODE_PATH", path);
    }
  }

  /**
   * A file or folder that the plug-in of the class ships (e.g. a language server's script): from its resources, else under
   * the plug-ins' home folder.
   */
  public static @NotNull File getPluginDirectory(@NotNull Class<?> pluginClass, @NotNull String path) {
    File resource = PluginPathManager.getPluginResource(pluginClass, path);
    return resource != null ? resource : PluginPathManager.getPluginHome(path);
  }

  /**
   * The folder of the node entry script of the language services (js-language-service.js), from the plug-in's resources.
   */
  public static @NotNull File getPluginStarterDirectory() {
    URL url = JSLanguageServiceUtil.class.getResource("/jsLanguageServicesImpl/js-language-service.js");
    if (url == null) throw new IllegalStateException("The language service entry script is missing from the resources");
    try {
      return new File(url.toURI()).getParentFile();
    }
    catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The path a language service knows the file by; null for a file outside the local file system.
   */
  public static @Nullable String normalizeNameAndPath(@Nullable VirtualFile file) {
    return file != null && file.isInLocalFileSystem() ? normalizeNameAndPath(file.getPath()) : null;
  }

  @Contract("null -> null; !null -> !null")
  public static @Nullable String normalizeNameAndPath(@Nullable String path) {
    return path != null ? FileUtilRt.toSystemIndependentName(path) : null;
  }

  /**
   * Waits for the future at most the language services' timeout; null when the time is up.
   */
  public static <T> @Nullable T awaitFuture(@Nullable Future<T> future) {
    return awaitFuture(future, getTimeout());
  }

  /**
   * Waits for the future at most timeoutMillis, checking for cancellation every few milliseconds; null when the time is up.
   */
  public static <T> @Nullable T awaitFuture(@Nullable Future<T> future, long timeoutMillis) {
    return awaitFuture(future, timeoutMillis, 5, null);
  }

  /**
   * Waits for the future at most timeoutMillis, in slices of quotaMillis, checking for cancellation between slices;
   * null when the time is up, the future is null or failed.
   */
  public static <T> @Nullable T awaitFuture(@Nullable Future<T> future, long timeoutMillis, long quotaMillis,
                                            @Nullable ProgressIndicator indicator) {
    if (future == null) return null;
    long deadline = System.currentTimeMillis() + timeoutMillis;
    while (true) {
      try {
        return future.get(Math.max(0, Math.min(quotaMillis, deadline - System.currentTimeMillis())), TimeUnit.MILLISECONDS);
      }
      catch (TimeoutException e) {
        if (System.currentTimeMillis() >= deadline) return null;
      }
      catch (InterruptedException | ExecutionException e) {
        if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        return null;
      }
      if (indicator != null) {
        indicator.checkCanceled();
      }
      else {
        ProgressManager.checkCanceled();
      }
    }
  }
}
