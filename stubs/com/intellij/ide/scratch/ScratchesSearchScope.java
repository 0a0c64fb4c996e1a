// Stand-in for the host platform's ScratchesSearchScope: the scratch files and consoles (none exist here).
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public final class ScratchesSearchScope extends GlobalSearchScope {
  public static @NotNull GlobalSearchScope getScratchesScope(@NotNull com.intellij.openapi.project.Project project) {
    return new ScratchesSearchScope();
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    return false;
  }
}
