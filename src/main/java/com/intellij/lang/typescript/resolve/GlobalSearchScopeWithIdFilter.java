/*
 * Wraps a search scope so that the four queries it overrides (membership, project, module content
 * and libraries) are all answered by the base scope. getFilter turns the config's integer
 * predicate into an IdFilter that index lookups can use to skip file ids. The filter does not
 * affect contains, so a file rejected by the predicate still counts as in scope.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.IdFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resolve scope that holds the files of its base scope and carries the file-id filter of the file's config,
 * which index queries apply.
 */
public final class GlobalSearchScopeWithIdFilter extends GlobalSearchScope {
  private final @NotNull GlobalSearchScope myBaseScope;
  /**
   * The predicate over file ids; it is read only through the filters made by getFilter.
   */
  private final @NotNull TypeScriptConfigService.IntPredicate myFilterId;

  public GlobalSearchScopeWithIdFilter(@NotNull GlobalSearchScope baseScope, @NotNull TypeScriptConfigService.IntPredicate filterId) {
    myBaseScope = baseScope;
    myFilterId = filterId;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    return myBaseScope.contains(file);
  }

  @Override
  public @Nullable Project getProject() {
    return myBaseScope.getProject();
  }

  @Override
  public boolean isSearchInModuleContent(@NotNull Module aModule) {
    return myBaseScope.isSearchInModuleContent(aModule);
  }

  @Override
  public boolean isSearchInLibraries() {
    return myBaseScope.isSearchInLibraries();
  }

  public @NotNull IdFilter getFilter() {
    // A new filter object is made on each call, but each one reads the same predicate, so id 7 is
    // kept exactly when the predicate contains 7.
    return new IdFilter() {
      @Override
      public boolean containsFileId(int id) {
        return myFilterId.contains(id);
      }
    };
  }
}
