// Stand-in for the host platform's SyntheticLibrary: a library that a plug-in makes up from a set of source roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public abstract class SyntheticLibrary {
  public abstract @NotNull Collection<VirtualFile> getSourceRoots();

  /** Which files under the roots the library leaves out (beside the excluded roots). */
  public interface ExcludeFileCondition {
  }

  /** A library over fixed roots; comparisonId names it, and only the source roots are read here. */
  public static @NotNull SyntheticLibrary newImmutableLibrary(@NotNull String comparisonId,
                                                              @NotNull Collection<? extends VirtualFile> sourceRoots,
                                                              @NotNull Collection<? extends VirtualFile> binaryRoots,
                                                              @NotNull java.util.Set<? extends VirtualFile> excludedRoots,
                                                              @org.jetbrains.annotations.Nullable ExcludeFileCondition excludeCondition) {
    java.util.List<VirtualFile> roots = java.util.List.copyOf(sourceRoots);
    return new SyntheticLibrary() {
      @Override
      public @NotNull Collection<VirtualFile> getSourceRoots() {
        return roots;
      }
    };
  }
}
