// Stand-in for the version control log's VcsLogFilterObject: makes log filters and collections of them.
package com.intellij.vcs.log.visible.filters;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.VcsLogBranchFilter;
import com.intellij.vcs.log.VcsLogFilter;
import com.intellij.vcs.log.VcsLogFilterCollection;
import com.intellij.vcs.log.VcsLogDateFilter;
import com.intellij.vcs.log.VcsLogHashFilter;
import com.intellij.vcs.log.VcsLogRangeFilter;
import com.intellij.vcs.log.VcsLogRootFilter;
import com.intellij.vcs.log.VcsLogStructureFilter;
import com.intellij.vcs.log.VcsLogUserFilter;
import com.intellij.vcs.log.VcsUser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class VcsLogFilterObject {
  private static final Map<VcsLogFilterCollection.FilterKey<?>, Class<?>> TYPES = Map.of(
    VcsLogFilterCollection.HASH_FILTER, VcsLogHashFilter.class,
    VcsLogFilterCollection.RANGE_FILTER, VcsLogRangeFilter.class,
    VcsLogFilterCollection.DATE_FILTER, VcsLogDateFilter.class,
    VcsLogFilterCollection.STRUCTURE_FILTER, VcsLogStructureFilter.class,
    VcsLogFilterCollection.ROOT_FILTER, VcsLogRootFilter.class,
    VcsLogFilterCollection.USER_FILTER, VcsLogUserFilter.class,
    VcsLogFilterCollection.BRANCH_FILTER, VcsLogBranchFilter.class);

  private VcsLogFilterObject() {
  }

  public static @NotNull VcsLogHashFilter fromHashes(@NotNull Collection<String> hashes) {
    List<String> copy = List.copyOf(hashes);
    return () -> copy;
  }

  /** Commits by this author (the same user in every root). */
  public static @NotNull VcsLogUserFilter fromUser(@NotNull VcsUser user) {
    return new VcsLogUserFilter() {
      @Override
      public @NotNull Collection<VcsUser> getUsers(@NotNull VirtualFile root) {
        return List.of(user);
      }

      @Override
      public @NotNull Collection<String> getValuesAsText() {
        return List.of(user.getName());
      }
    };
  }

  /** Commits reachable from the branch. */
  public static @NotNull VcsLogBranchFilter fromBranch(@NotNull String branchName) {
    return () -> List.of(branchName);
  }

  /** Commits made after and/or before the dates; a null date leaves that side open. */
  public static @NotNull VcsLogDateFilter fromDates(@Nullable Date after, @Nullable Date before) {
    return new VcsLogDateFilter() {
      @Override
      public @Nullable Date getAfter() {
        return after;
      }

      @Override
      public @Nullable Date getBefore() {
        return before;
      }
    };
  }

  /** Commits touching these files or folders. */
  public static @NotNull VcsLogStructureFilter fromPaths(@NotNull Collection<? extends FilePath> files) {
    List<FilePath> copy = List.copyOf(files);
    return () -> copy;
  }

  /** Commits in the ranges (reachable from the inclusive ref, not from the exclusive one). */
  public static @NotNull VcsLogRangeFilter fromRange(@NotNull List<VcsLogRangeFilter.RefRange> ranges) {
    List<VcsLogRangeFilter.RefRange> copy = List.copyOf(ranges);
    return () -> copy;
  }

  /** Commits of these repository roots. */
  public static @NotNull VcsLogRootFilter fromRoots(@NotNull Collection<? extends VirtualFile> roots) {
    List<VirtualFile> copy = List.copyOf(roots);
    return () -> copy;
  }

  /** The given filters, each under the key of its kind. */
  public static @NotNull VcsLogFilterCollection collection(@Nullable VcsLogFilter @NotNull ... filters) {
    List<VcsLogFilter> list = new ArrayList<>();
    for (VcsLogFilter filter : filters) {
      if (filter != null) list.add(filter);
    }
    return new VcsLogFilterCollection() {
      @Override
      @SuppressWarnings("unchecked")
      public <T extends VcsLogFilter> @Nullable T get(@NotNull FilterKey<T> key) {
        Class<?> type = TYPES.get(key);
        for (VcsLogFilter filter : list) {
          if (type != null && type.isInstance(filter)) return (T)filter;
        }
        return null;
      }
    };
  }
}
