// Stand-in for the host platform's PartialAdditionalLibraryIndexableSetOrigin: some roots of an additional library to index.
package com.intellij.util.indexing.roots;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.roots.kind.IndexableSetOrigin;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public interface PartialAdditionalLibraryIndexableSetOrigin extends IndexableSetOrigin {
  @NotNull Set<VirtualFile> getRootsToIndex();
}
