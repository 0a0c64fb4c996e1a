// Stand-in for the version control log's VcsLogFilterObject: makes log filters and collections of them.
package com.intellij.vcs.log.visible.filters;

import com.intellij.vcs.log.VcsLogFilter;
import com.intellij.vcs.log.VcsLogFilterCollection;
import com.intellij.vcs.log.VcsLogDateFilter;
import com.intellij.vcs.log.VcsLogHashFilter;
import com.intellij.vcs.log.VcsLogRangeFilter;
import com.intellij.vcs.log.VcsLogRootFilter;
import com.intellij.vcs.log.VcsLogStructureFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class VcsLogFilterObject {
  private static final Map<VcsLogFilterCollection.FilterKey<?>, Class<?>> TYPES = Map.of(
    VcsLogFilterCollection.HASH_FILTER, VcsLogHashFilter.class,
    VcsLogFilterCollection.RANGE_FILTER, VcsLogRangeFilter.class,
    VcsLogFilterCollection.DATE_FILTER, VcsLogDateFilter.class,
    VcsLogFilterCollection.STRUCTURE_FILTER, VcsLogStructureFilter.class,
    VcsLogFilterCollection.ROOT_FILTER, VcsLogRootFilter.class);

  private VcsLogFilterObject() {
  }

  public static @NotNull VcsLogHashFilter fromHashes(@NotNull Collection<String> hashes) {
    List<String> copy = List.copyOf(hashes);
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
