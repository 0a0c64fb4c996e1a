// Stand-in for the host platform's IndexableSetContributorOrigin: files indexed because a contributor adds them.
package com.intellij.util.indexing.roots.kind;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public interface IndexableSetContributorOrigin extends IndexableSetOrigin {
  @NotNull Set<VirtualFile> getRootsToIndex();
}
