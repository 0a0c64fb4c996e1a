/*
 * Represents a Node package by its directory path, stored once in system-dependent form without a
 * trailing slash, and derives name, version, display path, validation results and bin executables
 * from that string. The path string is the package's identity: equals and hashCode use only it,
 * and equality also requires the exact same class. A parsed Path is cached in myDir by getDir and
 * shared by version lookup, validation and bin search; when the string cannot be parsed, those
 * callers return null or report an invalid package. Finding a default or preferred package is
 * handed to NodePackageDescriptor.
 */
package com.intellij.javascript.nodejs.util;

import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.javascript.nodejs.NodePackageVersionUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.linter.JSLinterExecutionSuppressor;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class NodePackage {
  private static final Logger LOG = Logger.getInstance(NodePackage.class);

  /**
   * A full path (ending with package dir) to the package, in system-dependent form
   */
  @NotNull
  private final String mySystemDependentPath;
  /**
   * Cached parsed form of the path, null until getDir parses it unless the Path constructor
   * supplied it; it is not final so it can be filled lazily.
   */
  @Nullable
  private Path myDir;

  public NodePackage(@NotNull Path path) {
    this(LocalFilePath.asLocalFilePath(path));
    // Assigned after delegation so the caller's Path is reused instead of reparsing the string;
    // the String constructor leaves this null.
    myDir = path;
  }

  public NodePackage(@NotNull String path) {
    // A path starting with yarn: is expected only for YarnPnpNodePackage; any other class logs a
    // warning with a Throwable to record the creating stack, but construction still goes on.
    if (!(this instanceof YarnPnpNodePackage) && path.startsWith("yarn:")) {
      LOG.warn(new Throwable("Unexpected " + getClass() + " is created for " + path));
    }
    else if (LOG.isDebugEnabled()) {
      LOG.debug("Created " + getClass() + " for " + path);
    }
    // Converting to forward slashes first lets a trailing separator of either kind be trimmed,
    // e.g. C:\pkg\ becomes C:/pkg and is stored as C:\pkg on Windows; a bare / becomes empty,
    // which the blank checks elsewhere treat as unspecified.
    path = StringUtil.trimEnd(FileUtil.toSystemIndependentName(path), '/');
    mySystemDependentPath = FileUtil.toSystemDependentName(path);
  }

  @NotNull
  public String getSystemIndependentPath() {
    return FileUtil.toSystemIndependentName(mySystemDependentPath);
  }

  @NotNull
  public String getSystemDependentPath() {
    return mySystemDependentPath;
  }

  public boolean isEmptyPath() {
    return mySystemDependentPath.isEmpty();
  }

  @NotNull
  public String getName() {
    // Example on Unix: /p/node_modules/@scope/name gives @scope/name with a forward slash,
    // /p/node_modules/eslint gives eslint, and a path with no separator is returned whole.
    final int ind = mySystemDependentPath.lastIndexOf(File.separatorChar);
    if (ind >= 0) { // handling scoped packages
      int prev = mySystemDependentPath.lastIndexOf(File.separatorChar, ind - 1);
      // The scope rule needs a separator before the @ segment, so a relative @scope/name with no
      // leading separator yields just name.
      if (prev >= 0 && mySystemDependentPath.charAt(prev + 1) == '@') {
        return FileUtil.toSystemIndependentName(mySystemDependentPath.substring(prev + 1));
      }
      return mySystemDependentPath.substring(ind + 1);
    }
    else {
      return mySystemDependentPath;
    }
  }

  /**
   * Synchronously extracts a version value.
   */
  @Nullable
  public SemVer getVersion() {
    // Blank paths are rejected before Path.of, which would otherwise produce an empty relative
    // path.
    if (StringUtil.isEmptyOrSpaces(mySystemDependentPath)) {
      return null;
    }
    Path dir = getDir();
    if (dir == null) {
      return null;
    }
    // Unlike isValid, no absolute or existing-directory check is made before the version lookup.
    return NodePackageVersionUtil.getPackageVersion(dir.toFile());
  }

  /**
   * Synchronously extracts a version value.
   */
  @Nullable
  public SemVer getVersion(@SuppressWarnings("unused") @Nullable Project project) {
    return getVersion();
  }

  /**
   * Synchronously extracts a version value and returns a promise.
   */
  @NotNull
  public Promise<SemVer> getVersionPromise(@Nullable Project project) {
    // The promise is already resolved, because the version is read on the calling thread before
    // returning.
    return Promises.resolvedPromise(getVersion(project));
  }

  @Nullable
  private Path getDir() {
    // On a parse failure nothing is cached, so every later call parses again and again returns
    // null.
    Path file = myDir;
    if (file == null) {
      try {
        file = Path.of(mySystemDependentPath);
      }
      catch (InvalidPathException e) {
        return null;
      }
      myDir = file;
    }
    return file;
  }

  /**
   * Returns the absolute package path with user's home folder replaced by ~, intended only for presentation to users.
   */
  @NotNull
  @NlsSafe
  public String getPresentablePath() {
    // The home directory's trailing separator is trimmed so the prefix test below always adds
    // exactly one separator.
    String userHome = StringUtil.trimEnd(FileUtil.toSystemDependentName(SystemProperties.getUserHome()), File.separatorChar);
    if (StringUtil.isEmptyOrSpaces(userHome)) {
      return mySystemDependentPath;
    }

    // Example: home /home/u with path /home/u/proj/x gives ~/proj/x, while /home/user2/x does not
    // match the prefix /home/u/ and is returned unchanged.
    if (mySystemDependentPath.startsWith(userHome + File.separatorChar)) {
      return "~" + mySystemDependentPath.substring(userHome.length());
    }
    else {
      return mySystemDependentPath;
    }
  }

  /**
   * @deprecated use isValid(project, interpreter)
   */
  @Deprecated
  public boolean isValid() {
    return isValid(null, null);
  }

  /**
   * @deprecated use isValid(project, interpreter)
   */
  @SuppressWarnings("unused")
  @Deprecated
  public boolean isValid(@NotNull Project project) {
    return isValid(project, null);
  }

  /**
   * Valid means a non-blank path, no suppression and an existing absolute directory; the
   * interpreter argument is not consulted.
   */
  public boolean isValid(@Nullable Project project, @Nullable NodeJsInterpreter interpreter) {
    if (StringUtil.isEmptyOrSpaces(mySystemDependentPath)) {
      return false;
    }

    // Suppressors run only when a project is given, so the deprecated no-argument isValid skips
    // them; any registered suppressor returning true for the path makes the package invalid.
    if (project != null) {
      for (JSLinterExecutionSuppressor factory : JSLinterExecutionSuppressor.EP_NAME.getExtensionList()) {
        if (factory.shouldSuppress(mySystemDependentPath)) {
          return false;
        }
      }
    }

    Path dir = getDir();
    return dir != null
           &&
           dir.isAbsolute() &&
           Files.isDirectory(dir);
  }

  /** @return if OK, null; otherwise an error message */
  @Nullable
  @Nls
  private String validateLocalPackageDirectory(@NotNull String packageName) {
    // Uses the same directory test as isValid but without suppressors; on failure it tells an
    // existing regular file apart from everything else, so relative, missing or unparsable paths
    // all get the no-such-directory message.
    Path dir = getDir();
    if (dir != null
        &&
        dir.isAbsolute() &&
        Files.isDirectory(dir)) {
      return null;
    }
    else if (dir != null && Files.isRegularFile(dir)) {
      return JavaScriptBundle.message("dialog.message.invalid.package.file.specified.but.directory.with.package.json.expected",
                                      packageName);
    }
    else {
      return JavaScriptBundle.message("dialog.message.invalid.package.no.such.directory",
                                      packageName);
    }
  }

  /** @return if OK, null; otherwise an error message */
  @Nullable
  public @NlsContexts.DialogMessage String validateAndGetErrorMessage(@NotNull String packageName,
                                                                      @SuppressWarnings("unused") @Nullable Project project,
                                                                      @SuppressWarnings("unused") @Nullable NodeJsInterpreter interpreter) {
    // A blank path gets its own message before any directory check; project and interpreter are
    // ignored.
    if (StringUtil.isEmptyOrSpaces(mySystemDependentPath)) {
      return JavaScriptBundle.message("dialog.message.unspecified.package", packageName);
    }
    return validateLocalPackageDirectory(packageName);
  }

  /**
   * @deprecated use function with two parameters: project and interpreter
   */
  @Deprecated
  public @Nullable @NlsContexts.DialogMessage String getErrorMessage(@NotNull String packageName) {
    return validateAndGetErrorMessage(packageName, null, null);
  }

  public void validateForRunConfiguration(@NotNull String packageName) throws RuntimeConfigurationError {
    // Goes through the deprecated getErrorMessage, so run configuration validation uses no project
    // or interpreter and never consults suppressors.
    final String message = getErrorMessage(packageName);
    if (message != null) {
      throw new RuntimeConfigurationError(message);
    }
  }

  @SuppressWarnings("unused")
  @Nullable
  public String getAbsolutePackagePathToRequire(@NotNull Project project) {
    // Returns the stored path as it is, whatever the project.
    return getSystemDependentPath();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class must match, so a subclass instance never equals a plain NodePackage with the
    // same path.
    if (o == null || getClass() != o.getClass()) return false;

    NodePackage aPackage = (NodePackage)o;

    return mySystemDependentPath.equals(aPackage.mySystemDependentPath);
  }

  @Override
  public int hashCode() {
    return mySystemDependentPath.hashCode();
  }

  /** the default implementation: the first of the available packages */
  @Nullable
  public static NodePackage findDefaultPackage(@NotNull Project project,
                                               @NotNull String packageName,
                                               @Nullable NodeJsInterpreter interpreter) {
    // Null when the descriptor lists nothing; otherwise its first entry, so the order of
    // listAvailable decides the default.
    List<NodePackage> packages = new NodePackageDescriptor(packageName).listAvailable(project, interpreter, null);
    return ContainerUtil.getFirstItem(packages);
  }

  @NotNull
  public static NodePackage findPreferredPackage(@NotNull Project project,
                                                 @NotNull List<String> packageNames,
                                                 @Nullable NodeJsInterpreter interpreter) {
    NodePackage np =
      new NodePackageDescriptor(packageNames).findFirstDirectDependencyPackage(project, interpreter, null);
    return np;
  }

  @NotNull
  public static NodePackage findPreferredPackage(@NotNull Project project,
                                                 @NotNull String packageName,
                                                 @Nullable NodeJsInterpreter interpreter) {
    return new NodePackageDescriptor(packageName).findFirstDirectDependencyPackage(project, interpreter, null);
  }

  @Override
  public String toString() {
    // Shows the ~-shortened display path, so the result is not meant to be passed back into a
    // constructor.
    return getPresentablePath();
  }

  /**
   * @deprecated use version with parameters
   */
  @Deprecated(forRemoval = true)
  @Nullable
  public File findBinFile() {
    // Uses the package name as the executable name, with no failover path and no interpreter.
    return findBinFile(getName(), null);
  }

  @Nullable
  public File findBinFile(@NotNull String executableName, @Nullable String failoverBinRelativePath) {
    return findBinFile(executableName, failoverBinRelativePath, null);
  }

  @Nullable
  public File findBinFile(@NotNull String executableName,
                          @Nullable String failoverBinRelativePath,
                          @Nullable NodeJsInterpreter interpreter) {
    // A blank path or an unparsable one yields null instead of searching relative to the working
    // directory.
    if (StringUtil.isEmptyOrSpaces(mySystemDependentPath)) {
      return null;
    }

    Path dir = getDir();
    if (dir == null) {
      return null;
    }

    return findBinFile(dir.toFile(), executableName, failoverBinRelativePath, interpreter);
  }

  @Nullable
  private static File findBinFile(@NotNull File packageDir,
                                  @NotNull String executableName,
                                  @Nullable String failoverBinRelativePath,
                                  @Nullable NodeJsInterpreter interpreter) {
    // Resolution order: first the bin entry for executableName read from package.json, then
    // failoverBinRelativePath when that entry is absent or not an existing regular file.
    final File packageJsonFile = new File(packageDir, "package.json");
    File file = null;
    if (Files.isRegularFile(packageJsonFile.toPath())) {
      // The virtual file lookup runs inside a read action; if it finds nothing, binPath stays null
      // and only the failover can apply.
      VirtualFile vf = ReadAction.compute(() -> LocalFileSystem.getInstance().findFileByIoFile(packageJsonFile));
      var binPath = vf != null ? PackageJsonData.getOrCreate(vf).getBinPath(executableName) : null;
      file = binPath != null ? new File(packageDir, binPath) : null;
      if (file != null) {
        // Normalizing collapses . and .. segments, e.g. a bin entry ./bin/cli.js under /p gives
        // /p/bin/cli.js.
        file = file.toPath().normalize().toFile();
      }
    }
    if ((file == null || !Files.isRegularFile(file.toPath())) && failoverBinRelativePath != null) {
      // The failover path is not checked here; with a remote interpreter it is returned even if it
      // does not exist locally.
      file = new File(packageDir, failoverBinRelativePath);
    }
    // a remote interpreter's file can't be checked locally
    if (file != null && (interpreter instanceof NodeJsRemoteInterpreter ||
                         Files.isRegularFile(file.toPath()))) {
      return file;
    }
    else {
      return null;
    }
  }

  public boolean isBundled() {
    // A base package reports false; no state is consulted.
    return false;
  }
}
