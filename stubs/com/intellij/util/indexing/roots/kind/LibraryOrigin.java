// Stand-in for the host platform's LibraryOrigin: files indexed because a library holds them.
package com.intellij.util.indexing.roots.kind;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface LibraryOrigin extends IndexableSetOrigin {
  @NotNull Collection<VirtualFile> getClassRoots();

  @NotNull Collection<VirtualFile> getSourceRoots();
}
