/*
 * Include rules for a fixed set of root files, with no config file. The constructor copies the
 * set, so later changes to the caller's set have no effect. accept is a membership test against
 * that set. The root scope is empty, and the roots are handed out as additional root files
 * instead. The resolve context and import resolver are only held for callers to read. Equality and
 * hashing use the context and root files.
 */
package com.intellij.lang.javascript.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Include rules without a config file: only the given root files, resolved through the given
 * context and resolver.
 */
public final class JSSimpleFileInclude implements JSFileInclude {
  @NotNull
  private final JSImportResolveContext myResolveContext;
  @NotNull
  private final JSFileImportsResolver myImportResolver;
  @NotNull
  private final Set<VirtualFile> myRootFiles;

  public JSSimpleFileInclude(@NotNull JSImportResolveContext resolveContext,
                             @NotNull JSFileImportsResolver importResolver,
                             @NotNull Set<VirtualFile> rootFiles) {
    myResolveContext = resolveContext;
    myImportResolver = importResolver;
    // Set.copyOf makes an immutable copy and rejects null elements, and getAdditionalRootFiles
    // returns this same set, so callers cannot change it.
    myRootFiles = Set.copyOf(rootFiles);
  }

  public @NotNull JSImportResolveContext getResolveContext() {
    return myResolveContext;
  }

  public @NotNull JSFileImportsResolver getImportResolver() {
    return myImportResolver;
  }

  @Override
  public boolean accept(@NotNull VirtualFile file) {
    // Only the given roots are accepted, not files reached through their imports.
    return myRootFiles.contains(file);
  }

  /**
   * No scope is searched; the root files come through {@link #getAdditionalRootFiles(Project)}.
   */
  @Override
  public @NotNull GlobalSearchScope getRootScope(@NotNull Project project) {
    return GlobalSearchScope.EMPTY_SCOPE;
  }

  @Override
  public @NotNull Set<VirtualFile> getAdditionalRootFiles(@NotNull Project project) {
    return myRootFiles;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JSSimpleFileInclude include = (JSSimpleFileInclude)o;
    // The import resolver is not compared, so two includes that differ only in their resolver are
    // equal.
    return myResolveContext.equals(include.myResolveContext) && myRootFiles.equals(include.myRootFiles);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields equals compares, keeping the two consistent.
    return Objects.hash(myResolveContext, myRootFiles);
  }
}
