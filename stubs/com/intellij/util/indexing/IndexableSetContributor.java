// Stand-in for the host platform's IndexableSetContributor: files outside the project content that are indexed too.
package com.intellij.util.indexing;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;

public abstract class IndexableSetContributor {
  public static final ExtensionPointName<IndexableSetContributor> EP_NAME = ExtensionPointName.create("com.intellij.indexedRootsProvider");

  /** Files indexed for every project. */
  public abstract @NotNull Set<VirtualFile> getAdditionalRootsToIndex();

  /** Files indexed for the given project. */
  public @NotNull Set<VirtualFile> getAdditionalProjectRootsToIndex(@NotNull Project project) {
    return Collections.emptySet();
  }

  public @NotNull String getDebugName() {
    return toString();
  }
}
