// Stand-in for the host platform's ScriptingIndexableSetContributor: indexes a scripting language's predefined library files.
package com.intellij.webcore.libraries;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryKind;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.IndexableSetContributor;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public abstract class ScriptingIndexableSetContributor extends IndexableSetContributor {
  @Override
  public final @NotNull Set<VirtualFile> getAdditionalRootsToIndex() {
    return getPredefinedFilesToIndex();
  }

  /** The predefined library files indexed for every project. */
  public abstract @NotNull Set<VirtualFile> getPredefinedFilesToIndex();

  @Override
  public @NotNull Set<VirtualFile> getAdditionalProjectRootsToIndex(@NotNull Project project) {
    return getPredefinedLibraryFiles(project);
  }

  protected abstract Set<VirtualFile> getPredefinedLibraryFiles(@NotNull Project project);

  public abstract LibraryKind getLibraryKind();
}
