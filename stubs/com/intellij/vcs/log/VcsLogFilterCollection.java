// Stand-in for the version control log's VcsLogFilterCollection: the log's filters, one per kind (key).
package com.intellij.vcs.log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VcsLogFilterCollection {
  FilterKey<VcsLogHashFilter> HASH_FILTER = new FilterKey<>("hash");
  FilterKey<VcsLogRangeFilter> RANGE_FILTER = new FilterKey<>("range");
  FilterKey<VcsLogDateFilter> DATE_FILTER = new FilterKey<>("date");
  FilterKey<VcsLogStructureFilter> STRUCTURE_FILTER = new FilterKey<>("structure");
  FilterKey<VcsLogRootFilter> ROOT_FILTER = new FilterKey<>("roots");
  FilterKey<VcsLogUserFilter> USER_FILTER = new FilterKey<>("user");
  FilterKey<VcsLogBranchFilter> BRANCH_FILTER = new FilterKey<>("branch");

  <T extends VcsLogFilter> @Nullable T get(@NotNull FilterKey<T> key);

  /**
   * Keys compare by identity here, with no equals or hashCode; the platform's FilterKey compares
   * them by name.
   */
  final class FilterKey<T extends VcsLogFilter> {
    private final String myName;

    public FilterKey(@NotNull String name) {
      myName = name;
    }

    public @NotNull String getName() {
      return myName;
    }
  }
}
