package com.intellij.lang.javascript.service;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class JSLanguageServiceUtil {
  private JSLanguageServiceUtil() {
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
