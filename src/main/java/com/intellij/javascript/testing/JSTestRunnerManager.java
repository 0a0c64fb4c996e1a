/*
 * Decides which JavaScript test-runner run configuration producers apply to a PSI element.
 * `findProducers` simply asks every registered `JsTestRunConfigurationProducer` extension.
 * `findPackageDependentProducers` reduces the element to its directory and caches a per-directory
 * set, computed in two passes. The first pass scans `package.json` files from that directory
 * upward, first up to the content root and, if nothing matches, further up to a directory holding
 * a `.git` directory. Only for non-directory elements, when that finds nothing, a second pass
 * checks what is installed in the `node_modules` directories above. A producer qualifies when its
 * runner package is present and its stop package is not; cached results are dropped when
 * `node_modules` or `package.json` trackers change.
 */
package com.intellij.javascript.testing;

import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.testing.runConfiguration.JsTestRunConfigurationProducer;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTestRunnerManager {
  /**
   * Cache key for directory elements, whose result comes from `package.json` declarations alone;
   * it is kept apart from the other key so both modes can be cached on the same directory.
   */
  private static final Key<CachedValue<Set<JsPackageDependentTestRunConfigurationProducer<?>>>> DIRECT_DEPS_ONLY_KEY =
    Key.create(JsPackageDependentTestRunConfigurationProducer.class.getSimpleName());
  /**
   * Cache key for file elements, whose result may fall back to installed `node_modules` packages.
   */
  private static final Key<CachedValue<Set<JsPackageDependentTestRunConfigurationProducer<?>>>> DIRECT_AND_INDIRECT_DEPS_KEY =
    Key.create(JsPackageDependentTestRunConfigurationProducer.class.getSimpleName());
  /**
   * Stateless shared instance; all state lives in the PSI cached values.
   */
  private static final JSTestRunnerManager INSTANCE = new JSTestRunnerManager();

  public static @NotNull JSTestRunnerManager getInstance() {
    return INSTANCE;
  }

  /**
   * Collects producers whose runner is declared in `package.json` files above `fileOrDir`; the
   * lazy producer list is read only when a `package.json` is actually found.
   */
  private static @NotNull Set<JsPackageDependentTestRunConfigurationProducer<?>> findTestRunnerAsDirectDependency(
    final @NotNull Project project, final @NotNull VirtualFile fileOrDir,
    final @NotNull NotNullLazyValue<List<JsPackageDependentTestRunConfigurationProducer<?>>> allProducers)
  {
    Set<JsPackageDependentTestRunConfigurationProducer<?>> result = new HashSet<>(1);
    Ref<VirtualFile> lastCheckedDirRef = Ref.create();
    JSProjectUtil.processDirectoriesUpToContentRoot(
      project, fileOrDir,
      directory -> {
        VirtualFile packageJson = PackageJsonUtil.findChildPackageJsonFile(directory);
        addDeclaredProducers(packageJson, allProducers, result);
        lastCheckedDirRef.set(fileOrDir);
        return true;
      });

    // Only an empty first pass triggers the outer walk, so a match inside the content root hides
    // any declarations above it.
    if (result.isEmpty()) {
      // Nothing found within the content root: keep walking up until a directory containing .git
      VirtualFile dir;
      // The ref is set only when the callback ran at least once; otherwise the walk starts at
      // `fileOrDir` itself, or at its parent when it is a file.
      if (lastCheckedDirRef.get() != null) {
        dir = lastCheckedDirRef.get().getParent();
      }
      else if (fileOrDir.isDirectory()) {
        dir = fileOrDir;
      }
      else {
        dir = fileOrDir.getParent();
      }
      while (dir != null) {
        VirtualFile packageJson= PackageJsonUtil.findChildPackageJsonFile(dir);
        addDeclaredProducers(packageJson, allProducers, result);
        // The directory with `.git` is itself scanned before stopping; without such a directory
        // the walk runs until `getParent` returns null at the filesystem root.
        if (isProjectRoot(dir)) {
          break;
        }
        dir = dir.getParent();
      }
    }
    return result;
  }

  private static boolean isProjectRoot(@NotNull VirtualFile dir) {
    return hasChild(dir, ".git", true);
  }

  /**
   * True only when the child exists and matches the requested kind, so a plain file named `.git`
   * does not count as a project root.
   */
  private static boolean hasChild(@NotNull VirtualFile dir, @NotNull String childName, boolean isDirectory) {
    VirtualFile child = dir.findChild(childName);
    return child != null && child.isDirectory() == isDirectory;
  }

  private static void addDeclaredProducers(@Nullable VirtualFile packageJson,
                                           @NotNull NotNullLazyValue<List<JsPackageDependentTestRunConfigurationProducer<?>>> allProducers,
                                           @NotNull Set<JsPackageDependentTestRunConfigurationProducer<?>> result) {
    // Levels without a `package.json` add nothing.
    if (packageJson == null) return;

    PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
    for (JsPackageDependentTestRunConfigurationProducer<?> producer : allProducers.getValue()) {
      if (isDeclaredInPackageJson(data, producer)) {
        result.add(producer);
      }
    }
  }

  public static boolean isDeclaredInPackageJson(
    @NotNull PackageJsonData data,
    @NotNull JsPackageDependentTestRunConfigurationProducer<?> producer)
  {
    // A stop package vetoes the runner: with runner `x` and stop package `y` both in dependencies,
    // the producer is rejected.
    return isAnyPackageDeclared(data, producer.getTestRunnerPackageDescriptor()) &&
           !isAnyPackageDeclared(data, producer.getStopPackageDescriptor());
  }

  /**
   * A name counts only if it is in some dependency section and, when the descriptor pairs it with
   * a companion package, that companion is declared too. For names `[a, b]` where `a` is declared
   * but its companion is not, checking moves on to `b`.
   */
  private static boolean isAnyPackageDeclared(@NotNull PackageJsonData data, @NotNull NodePackageDescriptor pkgDescriptor) {
    for (String packageName : pkgDescriptor.getPackageNames()) {
      if (data.isDependencyOfAnyType(packageName)) {
        final String dependency = pkgDescriptor.getDependencyByPackageName(packageName);
        if (dependency == null || data.isDependencyOfAnyType(dependency)) return true;
      }
    }
    return false;
  }

  /**
   * Accepts producers whose runner is installed and whose stop package is not, in any
   * `node_modules` directory visited; matches from all levels are merged.
   */
  private static @NotNull Set<JsPackageDependentTestRunConfigurationProducer<?>> findTestRunnerAsIndirectDependency(
    final @NotNull Project project, final @NotNull VirtualFile fileOrDir,
    final @NotNull NotNullLazyValue<List<JsPackageDependentTestRunConfigurationProducer<?>>> allProducers)
  {
    Set<JsPackageDependentTestRunConfigurationProducer<?>> result = new HashSet<>(1);
    NodeModuleSearchUtil.processUpNodeModulesDirs(project, fileOrDir,
                                                  nodeModulesDir -> {
                                                    for (JsPackageDependentTestRunConfigurationProducer<?> producer : allProducers.getValue()) {
                                                      if (isAnyPackageInstalled(nodeModulesDir, producer.getTestRunnerPackageDescriptor()) &&
                                                          !isAnyPackageInstalled(nodeModulesDir, producer.getStopPackageDescriptor())) {
                                                        result.add(producer);
                                                      }
                                                    }
                                                    return true;
                                                  });
    return result;
  }

  /**
   * Unlike the declaration check, this returns on the first installed name. If `a` is installed
   * but its companion is not, the result is false even when a later name `b` is installed.
   */
  private static boolean isAnyPackageInstalled(@NotNull VirtualFile nodeModulesDir,
                                               @NotNull NodePackageDescriptor packageDescriptor) {
    for (String packageName : packageDescriptor.getPackageNames()) {
      if (isPackageInstalled(nodeModulesDir, packageName)) {
        String dependency = packageDescriptor.getDependencyByPackageName(packageName);
        return dependency == null || isPackageInstalled(nodeModulesDir, dependency);
      }
    }
    return false;
  }

  private static boolean isPackageInstalled(@NotNull VirtualFile nodeModulesDir, @NotNull String packageName) {
    // The name is resolved as a relative path, so a scoped name with a slash resolves to a nested
    // directory.
    VirtualFile packageDir = nodeModulesDir.findFileByRelativePath(packageName);
    return packageDir != null && packageDir.isDirectory() && packageDir.isValid();
  }

  /**
   * Not cached; every registered test producer is asked directly about the element.
   */
  public @NotNull Set<JsTestRunConfigurationProducer<?>> findProducers(@NotNull PsiElement psiElement) {
    List<JsTestRunConfigurationProducer<?>> allProducers = getAllProducers();
    Set<JsTestRunConfigurationProducer<?>> foundProducers = new HashSet<>();
    for (JsTestRunConfigurationProducer<?> producer : allProducers) {
      if (producer.isTestRunnerAvailableFor(psiElement)) {
        foundProducers.add(producer);
      }
    }
    return foundProducers;
  }

  public @NotNull Set<JsPackageDependentTestRunConfigurationProducer<?>> findPackageDependentProducers(@NotNull PsiElement psiElement) {
    PsiDirectory directory;
    if (psiElement instanceof PsiDirectory) {
      directory = (PsiDirectory)psiElement;
    }
    else {
      final PsiFile file = psiElement.getContainingFile();
      // Elements with no containing file, or files with no directory, yield the empty set below.
      directory = file != null ? file.getContainingDirectory() : null;
    }
    if (directory == null) return Set.of();
    // Directory elements use only `package.json` declarations, while file elements may fall back
    // to installed packages.
    final boolean directDepsOnly = psiElement instanceof PsiDirectory;
    return CachedValuesManager.getCachedValue(
      directory, directDepsOnly ? DIRECT_DEPS_ONLY_KEY : DIRECT_AND_INDIRECT_DEPS_KEY, () -> {
        Project project = directory.getProject();
        Set<JsPackageDependentTestRunConfigurationProducer<?>> producers = findPackageDependentProducers(project,
                                                                                                         PsiUtilCore.getVirtualFile(
                                                                                                           directory), directDepsOnly);
        // The set is recomputed after either the `node_modules` tracker or the `package.json`
        // modification tracker changes.
        return new CachedValueProvider.Result<>(
          producers, NodeModulesDirectoryManager.getInstance(project).getNodeModulesDirChangeTracker(),
          PackageJsonFileManager.getInstance(project).getModificationTracker());
      });
  }

  private static @NotNull Set<JsPackageDependentTestRunConfigurationProducer<?>> findPackageDependentProducers(@NotNull Project project,
                                                                                                               @Nullable VirtualFile fileOrDir,
                                                                                                               boolean directDepsOnly) {
    // A directory with no backing virtual file yields an empty set.
    if (fileOrDir == null) return Set.of();

    NotNullLazyValue<List<JsPackageDependentTestRunConfigurationProducer<?>>> allProducers =
      NotNullLazyValue.createValue(JSTestRunnerManager::getAllPackageDependentProducers);
    Set<JsPackageDependentTestRunConfigurationProducer<?>>
      directProducers = findTestRunnerAsDirectDependency(project, fileOrDir, allProducers);
    // The indirect search runs only when no declaration matched, and never for directory elements.
    if (directProducers.isEmpty() && !directDepsOnly) {
      return findTestRunnerAsIndirectDependency(project, fileOrDir, allProducers);
    }
    return directProducers;
  }

  static @NotNull List<JsTestRunConfigurationProducer<?>> getAllProducers() {
    // The raw cast adapts the filtered list to the wildcard-typed return type; only extensions of
    // that producer type remain.
    return (List)ContainerUtil.filterIsInstance(RunConfigurationProducer.EP_NAME.getExtensionList(), JsTestRunConfigurationProducer.class);
  }

  static @NotNull List<JsPackageDependentTestRunConfigurationProducer<?>> getAllPackageDependentProducers() {
    // Same filtering as `getAllProducers`, restricted to producers tied to specific packages.
    return (List)ContainerUtil.filterIsInstance(RunConfigurationProducer.EP_NAME.getExtensionList(),
                                                JsPackageDependentTestRunConfigurationProducer.class);
  }
}
