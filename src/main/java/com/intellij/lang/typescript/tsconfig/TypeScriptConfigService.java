/*
 * Answers project-level questions about tsconfig/jsconfig files: which files a file may reference,
 * which config applies to a file, and which files a config includes. The nested Provider class
 * fetches the project's registered implementation and wraps its answers for PSI callers. One
 * example is turning getFilterId into a resolve scope filtered by file id. Some default methods
 * chain into others: getIsInGraphCondition delegates to getAccessScope, and createConfigScope
 * routes each membership check through configGraphIncludesFile, which implementations may
 * override.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSConfigService;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.resolve.GlobalSearchScopeWithIdFilter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiUtilCore;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptConfigService extends JSConfigService {

  /**
   * Checks if "referencedFile" file is accessible from "scope" file
   */
  boolean isAccessible(@NotNull VirtualFile scope, @NotNull VirtualFile referencedFile);

  /**
   * Gets condition, that checks if file in access scope
   */
  @NotNull
  Condition<VirtualFile> getAccessScope(@NotNull VirtualFile psiFile);

  /**
   * Creates filter by file id for the resolve scope of the file
   */
  @NotNull
  IntPredicate getFilterId(@NotNull VirtualFile psiFile);

  /**
   * The default treats being in the config graph the same as being in the access scope of the
   * given file.
   */
  @NotNull
  default Condition<VirtualFile> getIsInGraphCondition(@NotNull VirtualFile scope) {
    return getAccessScope(scope);
  }

  /**
   * Creates a search scope with the files included by the config graph
   */
  @ApiStatus.Experimental
  @NotNull
  default GlobalSearchScope createConfigScope(@NotNull TypeScriptConfig config) {
    // Membership is checked per file each time contains runs, with no precomputed set. Module
    // content and libraries are both reported as searchable, so only configGraphIncludesFile
    // narrows the scope.
    return new GlobalSearchScope() {

      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return configGraphIncludesFile(file, config);
      }

      @Override
      public boolean isSearchInModuleContent(@NotNull Module aModule) {
        return true;
      }

      @Override
      public boolean isSearchInLibraries() {
        return true;
      }
    };
  }

  @Nullable
  TypeScriptConfig getPreferableConfig(@Nullable VirtualFile context);

  /** The jsconfig.json (or tsconfig.json with JavaScript allowed) that applies to a JavaScript file; null where none does. */
  @Override
  @Nullable
  TypeScriptConfig getPreferableJSConfig(@NotNull VirtualFile scopeFile);

  @Nullable
  @ApiStatus.Experimental
  TypeScriptConfig getPreferableOrParentConfig(@Nullable VirtualFile context);

  @Nullable
  @ApiStatus.Experimental
  TypeScriptConfig getDirectIncludePreferableConfig(@Nullable VirtualFile context);
  
  @NotNull
  List<VirtualFile> getRootConfigFiles();

  /**
   * The default consults only this config's own include condition.
   */
  default boolean configGraphIncludesFile(@NotNull VirtualFile file, @NotNull TypeScriptConfig tsConfig) {
    return tsConfig.getInclude().accept(file);
  }

  @Nullable
  TypeScriptConfig parseConfigFile(@Nullable VirtualFile configFile);

  /**
   * The default body does nothing, so listeners get no callbacks unless an implementation
   * overrides it.
   */
  @ApiStatus.Experimental
  default void addConfigListener(@NotNull TypeScriptConfigListener listener, @NotNull Disposable parent) {
  }

  @NotNull
  ModificationTracker getTracker();

  boolean isImplicitIncludedNodeModulesFile(@NotNull Project project, @NotNull VirtualFile file, @NotNull VirtualFile contextPsiFile);

  @NotNull
  Set<VirtualFile> getIncludedFiles(@NotNull VirtualFile config);


  final class Provider {

    /**
     * Static helpers that look up the service for the given project on each call.
     */
    public static boolean isAccessible(@NotNull Project project, @NotNull VirtualFile scope, @NotNull VirtualFile referencedFile) {
      TypeScriptConfigService service = get(project);
      return service.isAccessible(scope, referencedFile);
    }

    @NotNull
    public static TypeScriptConfigService get(@NotNull Project project) {
      return project.getService(TypeScriptConfigService.class);
    }

    public static boolean isAccessible(@NotNull PsiElement source, @NotNull PsiElement reference) {
      VirtualFile vFile = PsiUtilCore.getVirtualFile(source);
      VirtualFile refVFile = PsiUtilCore.getVirtualFile(reference);
      // If either element has no backing virtual file, access is allowed.
      if (vFile == null || refVFile == null) {
        return true;
      }

      return isAccessible(source.getProject(), vFile, refVFile);
    }

    public static GlobalSearchScope getConfigResolveScope(@NotNull PsiElement context) {
      Project project = context.getProject();
      // Computed first so that every fallback branch can return the unfiltered scope.
      GlobalSearchScope default_scope = JSResolveUtil.getResolveScope(context);

      // A default or disposed project gets the plain resolve scope, and the service is never
      // looked up.
      if (!checkProject(project)) {
        return default_scope;
      }
      else {
        TypeScriptConfigService service = get(project);
        VirtualFile contextVirtualFile = PsiUtilCore.getVirtualFile(context);
        if (contextVirtualFile == null) {
          return default_scope;
        }

        // The default scope is kept as the base and narrowed by the file-id predicate that the
        // service builds for the context file.
        IntPredicate filterId = service.getFilterId(contextVirtualFile);
        return new GlobalSearchScopeWithIdFilter(default_scope, filterId);
      }
    }

    private static boolean checkProject(@Nullable Project project) {
      // False for null, default or disposed projects, which the callers above treat as "skip the
      // service".
      return project != null && !(project.isDefault() || project.isDisposed());
    }

    /**
     * Returns null without touching the service when the file is missing or the project is
     * unusable.
     */
    public static TypeScriptConfig parseConfigFile(Project project, @Nullable VirtualFile configFile) {
      if (configFile == null) {
        return null;
      }

      if (!checkProject(project)) {
        return null;
      }

      TypeScriptConfigService service = get(project);
      return service.parseConfigFile(configFile);
    }
  }

  /**
   * Tests a primitive int. As returned by getFilterId, it decides which file ids remain in the
   * filtered resolve scope.
   */
  @FunctionalInterface
  interface IntPredicate {
    boolean contains(int value);
  }
}
