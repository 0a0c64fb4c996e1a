/*
 * Project service that stores the chosen package manager in workspace.xml and finds that manager's
 * package for an interpreter. getPackageRef turns the stored "project" ref into a name by checking
 * the project's lock files. getPackage then returns the ref's constant package, or searches for
 * the named package: first in the global modules beside a local interpreter, then through the
 * executable of that name on PATH. The single mutable field is myPackageRef; setPackageRef and
 * loadState write it, and getState and getPackageRef read it.
 */
package com.intellij.javascript.nodejs.npm;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the project's package manager (npm, yarn or pnpm) and finds its package for an interpreter.
 */
@Service(Service.Level.PROJECT)
@State(name = "NpmManager", storages = @Storage("workspace.xml"))
public final class NpmManager implements PersistentStateComponent<Element> {
  private static final @NonNls String PACKAGE_MANAGER_ATTRIBUTE = "packageManager";

  private final Project myProject;
  /**
   * Until loadState or setPackageRef runs, the manager follows the lock files. The field is
   * volatile so a ref set on one thread is seen by readers on others without locking.
   */
  private volatile @NotNull NodePackageRef myPackageRef = NpmUtil.createProjectPackageManagerPackageRef();

  public NpmManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull NpmManager getInstance(@NotNull Project project) {
    return project.getService(NpmManager.class);
  }

  /**
   * The chosen package manager; "the project's" stands for the one its lock file names.
   */
  public @NotNull NodePackageRef getPackageRef() {
    // The field is read once, so the check and the returned value come from the same ref even if
    // another thread sets a new one meanwhile.
    NodePackageRef ref = myPackageRef;
    // The detected name is never stored; it is worked out again on each call, so a lock file added
    // later changes the answer.
    return NpmUtil.isProjectPackageManagerPackageRef(ref) ? NodePackageRef.create(detectProjectPackageManagerName()) : ref;
  }

  public void setPackageRef(@NotNull NodePackageRef packageRef) {
    myPackageRef = packageRef;
  }

  /**
   * The package of the package manager for the interpreter, or null when it is not installed.
   */
  public @Nullable NodePackage getPackage(@Nullable NodeJsInterpreter interpreter) {
    NodePackageRef ref = getPackageRef();
    // A ref to a fixed package folder wins outright; only a ref by name triggers the search.
    NodePackage constantPackage = ref.getConstantPackage();
    if (constantPackage != null) {
      return constantPackage;
    }
    String name = ref.getReferenceName();
    return name != null ? findInstalledPackage(interpreter, name) : null;
  }

  public @NotNull String getNpmInstallPresentableText() {
    NodePackage pkg = getPackage(null);
    String name = pkg != null ? pkg.getName() : getPackageRef().getIdentifier();
    // Any yarn-alike ref prints "yarn", even when the package found is the Berry CLI whose package
    // name is "@yarnpkg/cli-dist".
    return (NpmUtil.isYarnAlikePackageRef(getPackageRef()) ? NpmUtil.YARN_PACKAGE_NAME : name) + " install";
  }

  /** The command as typed for the package manager: {@code npm install}, {@code yarn install}, {@code pnpm install}. */
  public static @NotNull String getNpmCommandPresentableText(@NotNull NodePackageRef packageRef, @NotNull NpmCommand command) {
    NodePackage constantPackage = packageRef.getConstantPackage();
    String name = constantPackage != null ? constantPackage.getName() : packageRef.getIdentifier();
    return (NpmUtil.isYarnAlikePackageRef(packageRef) ? NpmUtil.YARN_PACKAGE_NAME : name) + " " + command.getCliOption();
  }

  private @NotNull String detectProjectPackageManagerName() {
    String basePath = myProject.getBasePath();
    if (basePath != null) {
      Path base = Path.of(basePath);
      // pnpm is checked first, so a project holding both pnpm-lock.yaml and yarn.lock gets pnpm.
      if (Files.isRegularFile(base.resolve("pnpm-lock.yaml"))) return NpmUtil.PNPM_PACKAGE_NAME;
      if (Files.isRegularFile(base.resolve("yarn.lock"))) return NpmUtil.YARN_PACKAGE_NAME;
    }
    // No base path, or neither lock file, falls back to npm.
    return NpmUtil.NPM_PACKAGE_NAME;
  }

  /**
   * Looks for the package in the global node_modules next to a local interpreter, then beside the
   * executable of the same name on PATH.
   */
  private static @Nullable NodePackage findInstalledPackage(@Nullable NodeJsInterpreter interpreter, @NotNull String name) {
    NodeJsLocalInterpreter localInterpreter = NodeJsLocalInterpreter.tryCast(interpreter);
    if (localInterpreter != null) {
      File nodeDir = new File(localInterpreter.getInterpreterSystemDependentPath()).getParentFile();
      if (nodeDir != null) {
        // On Windows, global packages sit in node_modules beside the node executable. Elsewhere
        // they sit in lib/node_modules under the parent of node's bin folder, e.g.
        // /usr/local/bin/node gives /usr/local/lib/node_modules/yarn.
        File globalModules = SystemInfo.isWindows ? new File(nodeDir, "node_modules") : new File(nodeDir.getParentFile(), "lib/node_modules");
        File packageDir = new File(globalModules, name);
        // A folder counts as the package only if it holds a package.json file.
        if (new File(packageDir, "package.json").isFile()) {
          return new NodePackage(packageDir.getAbsolutePath());
        }
      }
    }
    // Windows uses the .cmd shim, so "yarn" is looked up as "yarn.cmd".
    File exe = PathEnvironmentVariableUtil.findInPath(SystemInfo.isWindows ? name + ".cmd" : name);
    if (exe != null) {
      File packageDir = findPackageDirOfExecutable(exe.toPath(), name);
      if (packageDir != null) {
        return new NodePackage(packageDir.getAbsolutePath());
      }
    }
    return null;
  }

  private static @Nullable File findPackageDirOfExecutable(@NotNull Path exe, @NotNull String name) {
    try {
      // <prefix>/bin/<name> is usually a link to <prefix>/lib/node_modules/<name>/bin/<script>.
      Path real = exe.toRealPath();
      for (Path dir = real.getParent(); dir != null; dir = dir.getParent()) {
        // The walk climbs from the resolved script to the first ancestor named exactly like the
        // package that holds a package.json. For example,
        // /usr/local/lib/node_modules/yarn/bin/yarn.js stops at /usr/local/lib/node_modules/yarn.
        if (Files.isRegularFile(dir.resolve("package.json")) && dir.getFileName() != null && dir.getFileName().toString().equals(name)) {
          return dir.toFile();
        }
      }
      // When no ancestor matches, the folder above the executable's folder is taken as the prefix,
      // e.g. /opt/n/bin/yarn gives /opt/n/lib/node_modules/yarn.
      Path prefix = exe.getParent() != null ? exe.getParent().getParent() : null;
      File candidate = prefix != null ? prefix.resolve("lib/node_modules").resolve(name).toFile() : null;
      return candidate != null && new File(candidate, "package.json").isFile() ? candidate : null;
    }
    catch (java.io.IOException e) {
      // A path that cannot be resolved is treated as not found rather than an error.
      return null;
    }
  }

  @Override
  public @NotNull Element getState() {
    Element element = new Element("state");
    // This saves the raw myPackageRef, not getPackageRef(), so the "project" choice is saved as
    // itself and not as the name detected now.
    element.setAttribute(PACKAGE_MANAGER_ATTRIBUTE, myPackageRef.getIdentifier());
    return element;
  }

  @Override
  public void loadState(@NotNull Element state) {
    String identifier = state.getAttributeValue(PACKAGE_MANAGER_ATTRIBUTE);
    // A missing attribute keeps the current ref.
    if (identifier != null) {
      // An absolute path becomes a ref to that fixed package folder. Anything else, such as "npm"
      // or "project", is kept as a reference name.
      myPackageRef = new File(identifier).isAbsolute() ? NodePackageRef.create(new NodePackage(identifier)) : NodePackageRef.create(identifier);
    }
  }

  /**
   * Thrown where a run needs yarn (Plug'n'Play projects) but the project's package manager is not yarn.
   */
  public static final class YarnPackageNotConfiguredException extends ExecutionException {
    public YarnPackageNotConfiguredException(@NotNull Project project) {
      super("Yarn is not configured as the package manager of project '" + project.getName() + "'");
    }
  }
}
