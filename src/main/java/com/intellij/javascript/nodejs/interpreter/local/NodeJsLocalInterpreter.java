/*
 * Represents one node executable on this machine by its path, stored with forward slashes so that
 * equality, hashing and the reference name do not depend on the separator. The path drives the
 * other members: validity checks the file, the presentable name converts it back to the platform
 * form, Electron is detected from the file name, and the global modules folder is found relative
 * to it. The version is fetched by running the executable on a pooled thread and is cached in a
 * volatile field before the callback gets it. Each run setup uses a new local environment request.
 */
package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.target.TargetEnvironmentType;
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest;
import com.intellij.execution.util.ExecUtil;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.javascript.nodejs.interpreter.NodeTargetRunSetup;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.NullableConsumer;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Node.js executable on this machine, known by its path.
 */
public class NodeJsLocalInterpreter extends NodeJsInterpreter {
  private static final Logger LOG = Logger.getInstance(NodeJsLocalInterpreter.class);

  /**
   * System-independent form, so paths that differ only in their separators compare equal. For
   * example, C:\node\node.exe is stored as C:/node/node.exe.
   */
  private final String myInterpreterSystemIndependentPath;
  /**
   * Null until a fetch finishes. After that it is a Ref that holds null when the version could not
   * be read, so a failed fetch is still remembered.
   */
  private volatile Ref<SemVer> myCachedVersion;

  public NodeJsLocalInterpreter(@NotNull String interpreterPath) {
    myInterpreterSystemIndependentPath = FileUtil.toSystemIndependentName(interpreterPath);
  }

  public static @Nullable NodeJsLocalInterpreter tryCast(@Nullable NodeJsInterpreter interpreter) {
    return interpreter instanceof NodeJsLocalInterpreter ? (NodeJsLocalInterpreter)interpreter : null;
  }

  public @NotNull String getInterpreterSystemIndependentPath() {
    return myInterpreterSystemIndependentPath;
  }

  public @NotNull String getInterpreterSystemDependentPath() {
    return FileUtil.toSystemDependentName(myInterpreterSystemIndependentPath);
  }

  /**
   * Electron runs scripts as node does when ELECTRON_RUN_AS_NODE is set; it is told by its file name.
   */
  /**
   * The folder of globally installed packages: {@code <prefix>/lib/node_modules} beside {@code <prefix>/bin/node}, or
   * {@code node_modules} beside {@code node.exe} on Windows; null when it isn't there.
   */
  public @Nullable VirtualFile getGlobalNodeModulesVirtualDir() {
    // The folder that holds the executable; null when the path has no parent.
    File nodeDir = new File(getInterpreterSystemDependentPath()).getParentFile();
    if (nodeDir == null) return null;
    // On Windows, /x/node.exe gives /x/node_modules. Elsewhere, /usr/local/bin/node gives
    // /usr/local/lib/node_modules. A bin folder with no parent gives null.
    File dir = SystemInfo.isWindows ? new File(nodeDir, "node_modules")
                                    : nodeDir.getParentFile() != null ? new File(nodeDir.getParentFile(), "lib/node_modules") : null;
    // Returns null when the folder is not found in the local file system.
    return dir != null ? LocalFileSystem.getInstance().findFileByIoFile(dir) : null;
  }

  public boolean isElectron() {
    // The prefix check ignores case, so Electron, electron.exe and electron-helper all match.
    return new File(myInterpreterSystemIndependentPath).getName().toLowerCase(Locale.ROOT).startsWith("electron");
  }

  public boolean isValid() {
    File file = new File(getInterpreterSystemDependentPath());
    // Needs both conditions: a directory or a file that cannot be executed is not valid.
    return file.isFile() && file.canExecute();
  }

  @Override
  public @NotNull NodeJsInterpreterType<? extends NodeJsInterpreter> getType() {
    return NodeJsLocalInterpreterType.getInstance();
  }

  @Override
  public @NotNull String getReferenceName() {
    // The reference name is the normalised path, so a reference created from this interpreter
    // stores that path.
    return myInterpreterSystemIndependentPath;
  }

  @Override
  public @NotNull String getPresentableName() {
    // Shown in the platform form, with backslashes on Windows.
    return getInterpreterSystemDependentPath();
  }

  @Override
  public @Nullable Ref<SemVer> getCachedVersion() {
    return myCachedVersion;
  }

  /**
   * Runs "node --version" on a pooled thread; the callback gets null when it fails.
   */
  @Override
  public void fetchVersion(@NotNull NullableConsumer<? super SemVer> callback) {
    // Runs on the shared application pool, so the caller is not blocked while node starts.
    AppExecutorUtil.getAppExecutorService().execute(() -> {
      SemVer version = null;
      try {
        // Waits up to 30 000 ms for the process. A failure to start throws ExecutionException,
        // which is logged below and leaves the version null.
        ProcessOutput output = ExecUtil.execAndGetOutput(new GeneralCommandLine(getInterpreterSystemDependentPath(), "--version"), 30_000);
        // A non-zero exit code leaves the version null.
        if (output.getExitCode() == 0) {
          String text = output.getStdout().trim();
          // Node prints a version such as "v18.17.0"; the leading v is removed before parsing,
          // which gives "18.17.0".
          version = SemVer.parseFromText(text.startsWith("v") ? text.substring(1) : text);
        }
      }
      catch (ExecutionException e) {
        LOG.info("Cannot get version of " + getPresentableName(), e);
      }
      // Writes the cache before the callback, so code the callback triggers sees the new value.
      // The Ref is stored even when the version is null.
      myCachedVersion = Ref.create(version);
      // The callback runs on the pooled thread, not on the caller's thread.
      callback.consume(version);
    });
  }

  @Override
  public @Nullable String validate(@Nullable Project project) {
    // Null means valid. Otherwise the error message names the interpreter by its presentable path.
    return isValid() ? null : JavaScriptBundle.message("node.interpreter.local.invalid.error", getPresentableName());
  }

  @Override
  public @NotNull NodeTargetRunSetup createTargetRunSetup(@NotNull Project project, @NotNull NodeTargetRunOptions options) {
    // Each call builds a new local environment request around this interpreter.
    return new NodeLocalTargetRunSetup(this, new LocalTargetEnvironmentRequest());
  }

  /**
   * Null: a local run needs no target type.
   */
  @Override
  public @Nullable TargetEnvironmentType<?> getTargetEnvironmentType() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    // Compares only the normalised paths, which matches hashCode below.
    return this == o || o instanceof NodeJsLocalInterpreter other && myInterpreterSystemIndependentPath.equals(other.myInterpreterSystemIndependentPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myInterpreterSystemIndependentPath);
  }

  @Override
  public String toString() {
    return myInterpreterSystemIndependentPath;
  }
}
