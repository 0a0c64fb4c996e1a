// Stand-in for the version control log's VcsLogColorManagerFactory: makes the colour manager for a set of roots.
package com.intellij.vcs.log.ui;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public final class VcsLogColorManagerFactory {
  private VcsLogColorManagerFactory() {
  }

  public static @NotNull VcsLogColorManager create(@NotNull Set<VirtualFile> roots) {
    return new VcsLogColorManager() {
    };
  }
}
