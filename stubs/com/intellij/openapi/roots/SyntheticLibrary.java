// Stand-in for the host platform's SyntheticLibrary: a library that a plug-in makes up from a set of source roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public abstract class SyntheticLibrary {
  private final String comparisonId;
  private final ExcludeFileCondition excludeCondition;

  protected SyntheticLibrary() {
    this(null, null);
  }

  /** comparisonId names the library; excludeCondition hides files under its roots. */
  protected SyntheticLibrary(@org.jetbrains.annotations.Nullable String comparisonId,
                             @org.jetbrains.annotations.Nullable ExcludeFileCondition excludeCondition) {
    this.comparisonId = comparisonId;
    this.excludeCondition = excludeCondition;
  }

  public abstract @NotNull Collection<VirtualFile> getSourceRoots();

  /** Folders under the roots that the library leaves out; none by default. */
  public @NotNull java.util.Set<VirtualFile> getExcludedRoots() {
    return java.util.Set.of();
  }

  /** Which files under the roots the library leaves out (beside the excluded roots). */
  public interface ExcludeFileCondition {
    boolean shouldExclude(boolean isDir, @NotNull String filename, @NotNull java.util.function.BooleanSupplier isRoot,
                          @NotNull java.util.function.BooleanSupplier isStrictRootChild,
                          @NotNull java.util.function.BooleanSupplier hasParentNotGrandparent);
  }

  /** A library over fixed source roots. */
  public static @NotNull SyntheticLibrary newImmutableLibrary(@NotNull Collection<? extends VirtualFile> sourceRoots) {
    return newImmutableLibrary("", sourceRoots, java.util.List.of(), java.util.Set.of(), null);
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
