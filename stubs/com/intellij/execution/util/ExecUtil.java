// Stand-in for the host platform's ExecUtil: runs a command line and collects its output.
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reads stdout and stderr on separate threads and always decodes them as UTF-8, whatever charset
 * the command line names, unlike the platform, which decodes with the command line's charset; a
 * timed-out process is destroyed and reported with exit code -1.
 */
public final class ExecUtil {
  private ExecUtil() {
  }

  public static @NotNull ProcessOutput execAndGetOutput(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    return execAndGetOutput(commandLine, -1);
  }

  /**
   * Waits at most timeoutInMilliseconds (or without limit when negative); a process still running then is destroyed.
   */
  public static @NotNull ProcessOutput execAndGetOutput(@NotNull GeneralCommandLine commandLine, int timeoutInMilliseconds) throws ExecutionException {
    Process process = commandLine.createProcess();
    try {
      process.getOutputStream().close();
      CompletableFuture<String> stdout = CompletableFuture.supplyAsync(() -> readAll(process.getInputStream()));
      CompletableFuture<String> stderr = CompletableFuture.supplyAsync(() -> readAll(process.getErrorStream()));
      boolean finished;
      if (timeoutInMilliseconds < 0) {
        process.waitFor();
        finished = true;
      }
      else {
        finished = process.waitFor(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
      }
      if (!finished) process.destroyForcibly();
      return new ProcessOutput(stdout.join(), stderr.join(), finished ? process.exitValue() : -1, !finished);
    }
    catch (InterruptedException | IOException e) {
      process.destroyForcibly();
      throw new ExecutionException(e);
    }
  }

  /**
   * The first line the command prints, or null when it prints none or fails to start.
   */
  public static @Nullable String execAndReadLine(@NotNull GeneralCommandLine commandLine) {
    try {
      String stdout = execAndGetOutput(commandLine).getStdout();
      if (stdout.isEmpty()) return null;
      int end = stdout.indexOf('\n');
      return (end < 0 ? stdout : stdout.substring(0, end)).trim();
    }
    catch (ExecutionException e) {
      return null;
    }
  }

  private static String readAll(InputStream stream) {
    try (stream) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      stream.transferTo(out);
      return out.toString(StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }
}
