package com.intellij.lang.javascript.service;

import com.google.gson.Gson;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.lang.javascript.service.protocol.JSCommandLineBuilder;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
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

public final class JSLanguageServiceUtil {
  /**
   * Waits for a starting service without a time limit (for debugging a service).
   */
  public static final boolean TIMEOUT_DISABLED = Boolean.getBoolean("js.language.service.timeout.disabled");

  private JSLanguageServiceUtil() {
  }

  /**
   * The serializer of the requests of a service started by the run; the run is local, so paths go as they are.
   */
  public static @NotNull Gson createGson(@NotNull NodeTargetRun targetRun) {
    return JSLanguageServiceQueue.GSON;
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
