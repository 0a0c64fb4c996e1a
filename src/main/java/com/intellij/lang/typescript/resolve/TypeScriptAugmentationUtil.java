/*
 * Finds the TypeScript module augmentations that apply to a module, and caches one lookup map per
 * scope element. The scope element is the file of the tsconfig found for the context; failing
 * that, the TypeScript file itself or a package.json outside node_modules.
 * getModuleAugmentationsImpl resolves each augmentation module in that scope and inverts the
 * results into a map from each resolved module to the augmentations that target it.
 * getModuleAugmentations reads that map from the cache under KEY. getAugmentations merges the
 * lookups for several modules, and isExternalModuleAugmentation classifies a single candidate by
 * where it is exported.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferenceCache;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptAugmentationUtil {

  public static final Key<CachedValue<Map<PsiElement, Collection<PsiElement>>>> KEY = Key.create("module.aug.non.filtered");

  @NotNull
  public static Collection<PsiElement> getModuleAugmentations(@NotNull PsiElement context, @NotNull PsiElement module) {
    // Without a scope element, for example for a React predefined library file, no augmentations
    // are reported.
    PsiElement scopeElement = calculateScopeElement(context);
    if (scopeElement == null) {
      return Collections.emptyList();
    }

    // The map is built once per scope element and dropped when the type invalidation dependency or
    // the virtual file manager changes.
    Map<PsiElement, Collection<PsiElement>> value = CachedValuesManager.getCachedValue(scopeElement, KEY, () -> {
      Map<PsiElement, Collection<PsiElement>> result = getModuleAugmentationsImpl(scopeElement);
      return CachedValueProvider.Result.create(result, JSTypeUtils.getTypeInvalidationDependency(), VirtualFileManager.getInstance());
    });

    // A module that no augmentation resolves to gets an empty list rather than null.
    return value.getOrDefault(module, Collections.emptyList());
  }

  @Nullable
  private static PsiElement calculateScopeElement(@NotNull PsiElement context) {
    // The tsconfig file found for the context is preferred, so all files under one config share a
    // single cached map.
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(context.getContainingFile(), true);
    if (config != null) {
      PsiFile configFile = context.getManager().findFile(config.getConfigFile());
      if (configFile != null) return configFile;
    }

    VirtualFile file = PsiUtilCore.getVirtualFile(context);
    if (file == null || JSCorePredefinedLibrariesProvider.getReactPredefinedLibraryFiles().contains(file)) {
      return null;
    }

    // A TypeScript file outside node_modules is its own scope when no config file was found.
    if (DialectDetector.isTypeScript(context) && !JSLibraryUtil.hasDirectoryInPath(file, "node_modules", null)) {
      return context.getContainingFile();
    }

    // Otherwise the package.json found for the file is used, with the containing file as the last
    // fallback.
    VirtualFile packageJson = TypeScriptUtil.getPackageJsonOutsideNodeModules(file);
    if (packageJson != null) {
      final PsiFile packageJsonFile = context.getManager().findFile(packageJson);
      if (packageJsonFile != null) return packageJsonFile;
    }
    return context.getContainingFile();
  }

  @NotNull
  private static Map<PsiElement, Collection<PsiElement>> getModuleAugmentationsImpl(@NotNull PsiElement scopeElement) {
    Project project = scopeElement.getProject();
    Collection<TypeScriptModule> augmentationModules = TypeScriptUtil.getAllAugmentationModules(project, scopeElement);
    if (augmentationModules.isEmpty()) {
      return Collections.emptyMap();
    }

    // The map is inverted through a MultiMap, so an augmentation that resolves to two modules is
    // listed under both; the cancellation checks let a long scan be interrupted.
    final MultiMap<PsiElement, PsiElement> result = MultiMap.create();
    for (TypeScriptModule augmentation : augmentationModules) {
      ProgressManager.checkCanceled();
      Collection<PsiElement> elements = resolveAugmentation(augmentation);
      for (PsiElement resolvedModule : elements) {
        ProgressManager.checkCanceled();
        result.putValue(resolvedModule, augmentation);
      }
    }

    return result.freezeValues();
  }

  @NotNull
  public static List<PsiElement> getAugmentations(@NotNull PsiElement context, @NotNull final Collection<? extends PsiElement> modules) {
    if (modules.isEmpty()) {
      return ContainerUtil.emptyList();
    }

    // distinct() keeps an augmentation shared by two of the given modules from appearing twice.
    List<PsiElement> augmentationModules = StreamEx.of(modules)
      .flatMap(el -> getModuleAugmentations(context, el).stream())
      .distinct()
      .toList();

    if (augmentationModules.isEmpty()) {
      return ContainerUtil.emptyList();
    }

    // Augmentations whose original file has no virtual file are dropped, so only file-backed ones
    // are returned.
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement augmentation : augmentationModules) {
      ProgressManager.checkCanceled();
      final VirtualFile moduleFile = getVirtualFile(augmentation);
      if (moduleFile == null) continue;
      result.add(augmentation);
    }
    return result;
  }

  private static VirtualFile getVirtualFile(@NotNull PsiElement element) {
    final PsiFile file = element.getContainingFile();
    // The original file is used so that a non-physical copy of a file still maps to the virtual
    // file it was copied from.
    final PsiFile originalFile = file.getOriginalFile();
    return originalFile.getVirtualFile();
  }

  @NotNull
  public static Collection<PsiElement> resolveAugmentation(@NotNull PsiElement module) {
    final JSFileReferenceCache referenceCache = JSFileReferenceCache.getInstance(module.getProject());
    // Resolution is delegated to the project's file reference cache.
    return referenceCache.resolveDirectModules(module);
  }

  /**
   * Only an ambient TypeScriptModule can qualify. If its export scope is a file, the answer is
   * that file's isCommonJSModule result. If the export scope is another ambient module, the answer
   * is true when that module's own export scope exists and is not an external module. Any other
   * container gives false.
   */
  public static boolean isExternalModuleAugmentation(@NotNull final PsiElement candidate) {
    if (!(candidate instanceof TypeScriptModule)) return false;
    if (!TypeScriptPsiUtil.isAmbientModule((TypeScriptModule)candidate)) return false;
    final PsiElement container = ES6PsiUtil.getExportScope(candidate);
    if (container instanceof JSFile) return ((JSFile)container).isCommonJSModule();

    if (container instanceof TypeScriptModule && TypeScriptPsiUtil.isAmbientModule((TypeScriptModule)container)) {
      final PsiElement secondLevelParent = ES6PsiUtil.getExportScope(container);
      return secondLevelParent != null && !ES6PsiUtil.isExternalModule(secondLevelParent);
    }

    return false;
  }
}
