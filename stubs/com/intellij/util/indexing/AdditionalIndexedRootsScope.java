// Stand-in for the host platform's AdditionalIndexedRootsScope: a scope of the files of a base scope and those of the
// additional indexed roots.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public final class AdditionalIndexedRootsScope extends DelegatingGlobalSearchScope {
  private final AdditionalIndexableFileSet myFileSet;

  public AdditionalIndexedRootsScope(@NotNull GlobalSearchScope baseScope, @NotNull AdditionalIndexableFileSet fileSet) {
    super(baseScope);
    myFileSet = fileSet;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    return super.contains(file) || myFileSet.isInSet(file);
  }
}
