/*
 * Runs as a background task: run() tells the listener the install started, install() builds a
 * command line and runs it as a child process in the install folder, and the result goes back to
 * the listener as success or an error. install() returns null on success and otherwise an error
 * text, which run() wraps in an ErrorDescription. An interpreter that is not local gets an error
 * text and no process is started.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.webcore.packaging.PackageManagementService;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installs one npm package into a directory ({@code npm install name@version} run there) with the npm beside the local
 * Node.js interpreter, and reports the start and the outcome to the listener.
 */
public class PackageInstaller extends Task.Backgroundable {
  private final NodeJsInterpreter myInterpreter;
  private final NodePackageRef myPackageManager;
  private final String myPackageName;
  private final @Nullable String myVersion;
  private final File myInstallDir;
  private final PackageManagementService.Listener myListener;
  private final String[] myExtraOptions;

  /** Installs with npm. */
  public PackageInstaller(@NotNull Project project,
                          @NotNull NodeJsInterpreter interpreter,
                          @NotNull String packageName,
                          @Nullable String version,
                          @NotNull File installDir,
                          @NotNull PackageManagementService.Listener listener,
                          String @NotNull ... extraOptions) {
    // The package manager reference is created from "npm"; that identifier is both the executable
    // looked for beside the interpreter and the fallback command name.
    this(project, interpreter, NodePackageRef.create("npm"), packageName, version, installDir, listener, extraOptions);
  }

  public PackageInstaller(@NotNull Project project,
                          @NotNull NodeJsInterpreter interpreter,
                          @NotNull NodePackageRef packageManager,
                          @NotNull String packageName,
                          @Nullable String version,
                          @NotNull File installDir,
                          @NotNull PackageManagementService.Listener listener,
                          String @NotNull ... extraOptions) {
    // The task title names the package, e.g. "Installing lodash".
    super(project, "Installing " + packageName);
    myInterpreter = interpreter;
    myPackageManager = packageManager;
    myPackageName = packageName;
    myVersion = version;
    myInstallDir = installDir;
    myListener = listener;
    myExtraOptions = extraOptions;
  }

  @Override
  public void run(@Nullable ProgressIndicator indicator) {
    // install() turns I/O failures and interruption into an error text instead of throwing, so on
    // those paths the finish notice still follows this start notice.
    myListener.operationStarted(myPackageName);
    String error = install();
    myListener.operationFinished(myPackageName, error == null ? null : new PackageManagementService.ErrorDescription(error));
  }

  private @Nullable String install() {
    NodeJsLocalInterpreter local = NodeJsLocalInterpreter.tryCast(myInterpreter);
    // Only a local interpreter has a path on disk whose folder can hold the package manager; any
    // other kind fails here with its presentable name in the message.
    if (local == null) return "Cannot install " + myPackageName + " with " + myInterpreter.getPresentableName();
    // The executable is looked for in the interpreter's own folder: interpreter /opt/node/bin/node
    // with identifier npm gives /opt/node/bin/npm.
    File npm = new File(new File(local.getInterpreterSystemDependentPath()).getParentFile(), myPackageManager.getIdentifier());
    List<String> command = new ArrayList<>();
    // Where no such regular file exists, the bare identifier is run and the operating system looks
    // it up on its search path.
    command.add(npm.isFile() ? npm.getPath() : myPackageManager.getIdentifier());
    command.add("install");
    command.add(myVersion == null ? myPackageName : myPackageName + "@" + myVersion);
    command.addAll(Arrays.asList(myExtraOptions));
    try {
      // Error output is merged into standard output, so one read collects everything. Reading to
      // the end before waitFor keeps the child from blocking on a full pipe.
      Process process = new ProcessBuilder(command).directory(myInstallDir).redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      // A nonzero exit code returns the whole combined output as the error text.
      return process.waitFor() == 0 ? null : output;
    }
    catch (IOException e) {
      // Falls back to toString() when the exception carries no message.
      return e.getMessage() != null ? e.getMessage() : e.toString();
    }
    catch (InterruptedException e) {
      // The interrupt flag is set again so that code further up still sees the interruption.
      Thread.currentThread().interrupt();
      return e.getMessage() != null ? e.getMessage() : "Installation of " + myPackageName + " was interrupted";
    }
  }
}
