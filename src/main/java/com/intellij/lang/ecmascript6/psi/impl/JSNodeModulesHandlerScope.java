/*
 * Defines a search scope that narrows a base scope for a given context file. Files outside
 * node_modules pass as project files, while node_modules files pass only if their package is a
 * dependency declared in some package.json whose directory strictly encloses the context file.
 * Dependencies come from every such package.json, and a package that also has an "@types/" entry
 * among them is rejected. The answer for each file is cached on first lookup, and TypeScript
 * library files are seeded as rejected before any lookup.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.lang.javascript.modules.JSNodeModuleStructure;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSNodeModulesHandlerScope extends DelegatingGlobalSearchScope {

  @NotNull private final Project myProject;

  /**
   * Dependency names gathered from the enclosing package.json files in the constructor; this can
   * be an immutable empty set when no valid package.json exists.
   */
  @NotNull private final Set<String> myModules;
  @NotNull private final Set<String> myExcludedPackages;

  @Nullable protected final JSModuleStatusOwner.ModuleStatus myStatus;

  /**
   * Per-file answer caches filled by contains, so a file sits in at most one of the two sets.
   */
  protected final Set<VirtualFile> myContainingFiles = VfsUtilCore.createCompactVirtualFileSet();
  protected final Set<VirtualFile> myExcludedFiles = VfsUtilCore.createCompactVirtualFileSet();

  public JSNodeModulesHandlerScope(@NotNull Project project,
                                   @NotNull VirtualFile contextFile,
                                   @NotNull GlobalSearchScope baseScope,
                                   @Nullable JSModuleStatusOwner.ModuleStatus status) {
    super(baseScope);
    myProject = project;
    myModules = getAcceptableModules(project, contextFile);
    myExcludedPackages = getExcludedModules(myModules);
    myStatus = status;
    // Seeding the rejected cache means TypeScript library files are refused without consulting the
    // base scope or the package rules.
    myExcludedFiles.addAll(TypeScriptLibraryProvider.getAllLibraries(project));
  }

  /**
   * Final so that subclass overrides of the acceptance hooks always go through the cache, and each
   * file is computed once per scope instance.
   */
  @Override
  public final boolean contains(@NotNull VirtualFile file) {
    if (myContainingFiles.contains(file)) return true;
    if (myExcludedFiles.contains(file)) return false;

    boolean result = containsWithoutCache(file);

    if (result) {
      myContainingFiles.add(file);
    }
    else {
      myExcludedFiles.add(file);
    }
    return result;
  }

  /**
   * Base-scope membership is checked first; a node_modules structure then decides which hook
   * judges the file.
   */
  private boolean containsWithoutCache(@NotNull VirtualFile file) {
    if (!super.contains(file)) {
      return false;
    }
    JSNodeModuleStructure structure = JSNodeModuleStructure.getStructure(myProject, file);
    return structure == null
           ? isAcceptableProjectFile(file)
           : isAcceptableNodeModulesFile(file, structure);
  }

  /**
   * Hook for files outside node_modules; the default accepts every file the base scope accepts.
   */
  protected boolean isAcceptableProjectFile(@NotNull VirtualFile toCheck) {
    return true;
  }

  /**
   * A file passes when its package name or original package name is a declared dependency and its
   * package name is not excluded. For example, with dependencies {"lodash"}, a file of package
   * "lodash" passes and one of "left-pad" fails.
   */
  protected boolean isAcceptableNodeModulesFile(@NotNull VirtualFile toCheck, @NotNull JSNodeModuleStructure structure) {
    String packageName = structure.getPackageName();
    if (structure.isFromTypes() && !myModules.contains(packageName) && !myModules.contains(structure.getOriginalPackageName())) {
      return false;
    }
    return (myModules.contains(packageName) || myModules.contains(structure.getOriginalPackageName())) &&
           !myExcludedPackages.contains(packageName);
  }

  private static Set<String> getExcludedModules(@NotNull Set<String> moduleNames) {
    Set<String> toRemove = new HashSet<>();
    for (String name : moduleNames) {
      if (name.startsWith("@types/")) {
        String realName = ES6CreateImportUtil.convertScopedTypesName(name.substring("@types/".length()));
        toRemove.add(realName);
      }
    }
    return toRemove;
  }


  @NotNull
  public static Set<String> getAcceptableModules(@NotNull Project project, @NotNull VirtualFile contextFile) {
    PackageJsonFileManager manager = PackageJsonFileManager.getInstance(project);
    Set<VirtualFile> files = manager.getValidPackageJsonFiles();
    if (files.isEmpty()) return Collections.emptySet();

    Set<String> moduleNames = new HashSet<>();
    for (VirtualFile file : files) {
      final VirtualFile directory = file.getParent();
      // The strict ancestor test means a package.json counts only if the context file lies inside
      // its directory, not when the context file is that directory.
      if (VfsUtilCore.isAncestor(directory, contextFile, true)) {
        PackageJsonData data = PackageJsonData.getOrCreate(file);
        moduleNames.addAll(data.getAllDependencies());
      }
    }
    return moduleNames;
  }
}
