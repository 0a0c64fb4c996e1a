/*
 * Finds the installed copies of a package by looking in node_modules folders. listAvailable walks
 * from the context folder, or else the project base path, up through every parent folder, then
 * optionally checks the global node_modules next to a local interpreter. At each stop it collects
 * the package folders that contain a package.json. The other list and find methods are narrower
 * calls to listAvailable, and the ref methods wrap the packages it builds.
 */
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node package known by its name (or the names of packages that can stand for it), and the installed copies of it:
 * the node_modules folders from the context folder up to the project's folder, then the interpreter's global node_modules.
 */
public class NodePackageDescriptor {
  private final List<String> myPackageNames;
  private final Map<String, String> myDependencyByPackageName;
  private final @Nls @Nullable String myPackagePlaceholder;

  public NodePackageDescriptor(@NotNull String packageName) {
    this(List.of(packageName));
  }

  public NodePackageDescriptor(@NotNull List<String> packageNames) {
    this(packageNames, Map.of(), null);
  }

  /**
   * @param dependencyByPackageName a companion package that must be declared or installed too for a package name to count
   */
  public NodePackageDescriptor(@NotNull List<String> packageNames,
                               @NotNull Map<String, String> dependencyByPackageName,
                               @Nls @Nullable String packagePlaceholder) {
    // List.copyOf and Map.copyOf keep immutable snapshots of the arguments and reject null
    // entries.
    myPackageNames = List.copyOf(packageNames);
    myDependencyByPackageName = Map.copyOf(dependencyByPackageName);
    myPackagePlaceholder = packagePlaceholder;
  }

  public @NotNull List<String> getPackageNames() {
    return myPackageNames;
  }

  public @Nullable String getDependencyByPackageName(@NotNull String packageName) {
    // Returns null when a name has no companion package, which addInstalled treats as nothing more
    // to check.
    return myDependencyByPackageName.get(packageName);
  }

  public @Nls @Nullable String getPackagePlaceholder() {
    return myPackagePlaceholder;
  }

  /**
   * listAvailable and createPackageRef both build packages through this method, so a subclass that
   * overrides it changes what they return.
   */
  public @NotNull NodePackage createPackage(@NotNull String path) {
    return new NodePackage(path);
  }

  public @NotNull NodePackageRef createPackageRef(@NotNull String text) {
    return NodePackageRef.create(createPackage(text));
  }

  /**
   * The project's package manager ref becomes the package the project's package manager setting names.
   */
  public @NotNull NodePackageRef dereferenceIfProjectRef(@NotNull Project project, @NotNull NodePackageRef ref) {
    // Any ref that is not the project package manager ref is returned unchanged.
    if (!NpmUtil.isProjectPackageManagerPackageRef(ref)) return ref;
    return NpmManager.getInstance(project).getPackageRef();
  }

  public @NotNull List<NodePackageRef> listPackageRefs(@NotNull Project project,
                                                       @Nullable NodeJsInterpreter interpreter,
                                                       @Nullable VirtualFile contextFileOrDirectory) {
    List<NodePackageRef> refs = new ArrayList<>();
    for (NodePackage pkg : listAvailable(project, interpreter, contextFileOrDirectory)) {
      refs.add(NodePackageRef.create(pkg));
    }
    return refs;
  }

  public @NotNull List<NodePackage> listAvailable(@NotNull Project project,
                                                  @Nullable NodeJsInterpreter interpreter,
                                                  @Nullable VirtualFile contextFileOrDirectory) {
    return listAvailable(project, interpreter, contextFileOrDirectory, false);
  }

  public @NotNull List<NodePackage> listAvailable(@NotNull Project project,
                                                  @Nullable NodeJsInterpreter interpreter,
                                                  @Nullable VirtualFile contextFileOrDirectory,
                                                  boolean directDependenciesInsideProject) {
    return listAvailable(project, interpreter, contextFileOrDirectory, directDependenciesInsideProject, false);
  }

  /**
   * @param directDependenciesInsideProject only the packages in node_modules folders inside the project
   * @param ignoreDependencies              the package names alone, without their companion packages
   */
  public @NotNull List<NodePackage> listAvailable(@NotNull Project project,
                                                  @Nullable NodeJsInterpreter interpreter,
                                                  @Nullable VirtualFile contextFileOrDirectory,
                                                  boolean directDependenciesInsideProject,
                                                  boolean ignoreDependencies) {
    // A LinkedHashSet keeps the search order, nearest folder first, and drops repeated folders.
    Set<File> packageDirs = new LinkedHashSet<>();
    String basePath = project.getBasePath();
    // With no base path there is no project folder. The walk then starts only from the context and
    // never counts as inside the project.
    File projectDir = basePath != null ? new File(basePath) : null;
    File dir = contextFileOrDirectory != null ? new File(contextFileOrDirectory.getPath()) : projectDir;
    // A file context is replaced by its folder. isDirectory checks the real file system, so a path
    // that does not exist also moves up to its parent.
    if (dir != null && !dir.isDirectory()) dir = dir.getParentFile();
    for (; dir != null; dir = dir.getParentFile()) {
      boolean insideProject = projectDir != null && dir.getAbsolutePath().startsWith(projectDir.getAbsolutePath());
      // Restricted walks stop at the first folder outside the project. For example, context
      // /work/app/src with project /work/app checks /work/app/src/node_modules and
      // /work/app/node_modules, then stops at /work. Without a project folder the walk stops at
      // once and the result is empty.
      if (directDependenciesInsideProject && !insideProject) break;
      addInstalled(new File(dir, "node_modules"), ignoreDependencies, packageDirs);
    }
    // The global folder is checked last, and only when the walk is not restricted to the project.
    if (!directDependenciesInsideProject) {
      File globalModules = findGlobalNodeModules(interpreter);
      if (globalModules != null) addInstalled(globalModules, ignoreDependencies, packageDirs);
    }
    List<NodePackage> packages = new ArrayList<>();
    for (File packageDir : packageDirs) {
      packages.add(createPackage(packageDir.getAbsolutePath()));
    }
    return packages;
  }

  /**
   * The first package found in the project's node_modules folders, or a package with an empty path.
   */
  public @NotNull NodePackage findFirstDirectDependencyPackage(@NotNull Project project,
                                                               @Nullable NodeJsInterpreter interpreter,
                                                               @Nullable VirtualFile contextFileOrDirectory) {
    List<NodePackage> packages = listAvailable(project, interpreter, contextFileOrDirectory, true);
    // When nothing is found, a package with an empty path is returned instead of null.
    return packages.isEmpty() ? createPackage("") : packages.get(0);
  }

  /**
   * The package found in the project's node_modules folders when there is exactly one.
   */
  public @Nullable NodePackage findUnambiguousDependencyPackage(@NotNull Project project) {
    // With no context the walk starts at the project base path. Zero matches or several matches
    // give null.
    List<NodePackage> packages = listAvailable(project, null, null, true);
    return packages.size() == 1 ? packages.get(0) : null;
  }

  private void addInstalled(@NotNull File nodeModulesDir, boolean ignoreDependencies, @NotNull Set<File> packageDirs) {
    for (String packageName : myPackageNames) {
      if (isInstalled(nodeModulesDir, packageName)) {
        // Unless dependencies are ignored, a name counts only if its companion is installed in the
        // same node_modules. For example, with a mapped to b, node_modules/a/package.json alone is
        // not enough without node_modules/b/package.json.
        String dependency = ignoreDependencies ? null : getDependencyByPackageName(packageName);
        if (dependency == null || isInstalled(nodeModulesDir, dependency)) {
          packageDirs.add(new File(nodeModulesDir, packageName));
        }
      }
    }
  }

  private static boolean isInstalled(@NotNull File nodeModulesDir, @NotNull String packageName) {
    // Only a folder with a package.json file counts, so an empty or partly removed package folder
    // is passed over.
    return new File(new File(nodeModulesDir, packageName), "package.json").isFile();
  }

  private static @Nullable File findGlobalNodeModules(@Nullable NodeJsInterpreter interpreter) {
    NodeJsLocalInterpreter localInterpreter = NodeJsLocalInterpreter.tryCast(interpreter);
    // Only a local interpreter with a non-empty path has a global folder here; any other
    // interpreter gives null.
    if (localInterpreter == null || StringUtil.isEmpty(localInterpreter.getInterpreterSystemIndependentPath())) return null;
    File nodeDir = new File(localInterpreter.getInterpreterSystemDependentPath()).getParentFile();
    if (nodeDir == null) return null;
    // On Windows the modules sit beside node.exe. Elsewhere the binary is in a bin folder, so
    // /usr/local/bin/node gives /usr/local/lib/node_modules.
    return SystemInfo.isWindows ? new File(nodeDir, "node_modules") : new File(nodeDir.getParentFile(), "lib/node_modules");
  }
}
