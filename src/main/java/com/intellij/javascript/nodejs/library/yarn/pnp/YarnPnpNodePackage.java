package com.intellij.javascript.nodejs.library.yarn.pnp;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * A dependency of a Yarn Plug'n'Play project: it has no folder in node_modules, so it is known by the package.json that
 * declares it and its name, written as "yarn:&lt;package.json path&gt;:&lt;name&gt;", and it is run through "yarn run".
 */
public class YarnPnpNodePackage extends NodePackage {
  private static final Logger LOG = Logger.getInstance(YarnPnpNodePackage.class);
  private static final String PREFIX = "yarn:";

  private final String myPackageJsonPath;
  private final String myDependencyName;

  protected YarnPnpNodePackage(@NotNull String url) {
    super(url);
    String text = StringUtil.trimStart(getSystemIndependentPath(), PREFIX);
    int separator = text.lastIndexOf(':');
    myPackageJsonPath = separator > 0 ? text.substring(0, separator) : text;
    myDependencyName = separator > 0 ? text.substring(separator + 1) : "";
  }

  /**
   * The package for a text written by {@link #getSystemIndependentPath()}, or null for other texts.
   */
  public static @Nullable YarnPnpNodePackage createFromText(@NotNull String text) {
    if (!text.startsWith(PREFIX) || text.lastIndexOf(':') <= PREFIX.length()) return null;
    return new YarnPnpNodePackage(text);
  }

  public static @Nullable YarnPnpNodePackage create(@NotNull Project project,
                                                    @NotNull VirtualFile packageJson,
                                                    @NotNull String dependencyName,
                                                    boolean checkIfUnderPnp,
                                                    boolean checkIfDependencyIsDeclared) {
    if (checkIfUnderPnp && !YarnPnpManager.getInstance(project).isUnderPnp(packageJson)) return null;
    if (checkIfDependencyIsDeclared && !PackageJsonData.getOrCreate(packageJson).isDependencyOfAnyType(dependencyName)) return null;
    return new YarnPnpNodePackage(PREFIX + packageJson.getPath() + ":" + dependencyName);
  }

  @Override
  public @NotNull String getName() {
    return myDependencyName;
  }

  public @NotNull String getPackageJsonPath(@NotNull Project project) {
    return myPackageJsonPath;
  }

  public @Nullable VirtualFile getPackageJson(@NotNull Project project) {
    return LocalFileSystem.getInstance().findFileByPath(myPackageJsonPath);
  }

  /**
   * A Plug'n'Play package runs only where yarn is the project's package manager.
   *
   * @param logOnly log the missing yarn instead of failing
   */
  public void requireYarnPackageManager(@NotNull Project project, boolean yarn, boolean logOnly) throws ExecutionException {
    if (yarn) return;
    if (logOnly) {
      LOG.warn("Yarn is not the package manager of " + project.getName() + ", needed for " + getSystemIndependentPath());
      return;
    }
    throw new NpmManager.YarnPackageNotConfiguredException(project);
  }

  /**
   * Adds "&lt;yarn js&gt; run &lt;bin&gt;" to the node command line of the target run.
   *
   * @param binName         the executable to run, or null for the package's name
   * @param requirePackage  also make the target run wrap node with yarn's Plug'n'Play loader
   */
  public void addYarnRunToCommandLine(@NotNull NodeTargetRun targetRun, @Nullable String binName, boolean requirePackage)
    throws ExecutionException {
    if (requirePackage) {
      targetRun.withRequiredNodePackage(this);
    }
    File yarnJs = findYarnJsFile(targetRun.getProject(), targetRun.getInterpreter());
    targetRun.getCommandLineBuilder().addParameter(targetRun.path(yarnJs.getAbsolutePath()));
    targetRun.getCommandLineBuilder().addParameter("run");
    targetRun.getCommandLineBuilder().addParameter(binName != null ? binName : getName());
  }

  /**
   * Adds "&lt;yarn js&gt; run &lt;bin&gt;" to a node command line.
   *
   * @param binName the executable to run, or null for the package's name
   */
  public void addYarnRunToCommandLine(@NotNull GeneralCommandLine commandLine,
                                      @NotNull Project project,
                                      @Nullable NodeJsInterpreter interpreter,
                                      @Nullable String binName) throws ExecutionException {
    File yarnJs = findYarnJsFile(project, interpreter);
    commandLine.addParameter(yarnJs.getAbsolutePath());
    commandLine.addParameter("run");
    commandLine.addParameter(binName != null ? binName : getName());
  }

  private static @NotNull File findYarnJsFile(@NotNull Project project, @Nullable NodeJsInterpreter interpreter) throws ExecutionException {
    NpmManager manager = NpmManager.getInstance(project);
    NodePackage yarn = NpmUtil.isYarnAlikePackageRef(manager.getPackageRef()) ? manager.getPackage(interpreter) : null;
    File yarnJs = yarn != null ? yarn.findBinFile("yarn", "bin/yarn.js") : null;
    if (yarnJs == null) {
      throw new NpmManager.YarnPackageNotConfiguredException(project);
    }
    return yarnJs;
  }
}
