// Stand-in for the version control log's MainVcsLogUiProperties: log view settings that also keep the filters and recently used filter values.
package com.intellij.vcs.log.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public interface MainVcsLogUiProperties extends VcsLogUiProperties {
  VcsLogUiProperty<com.intellij.vcs.log.graph.PermanentGraph.SortType> BEK_SORT_TYPE =
    new VcsLogUiProperty<>("Graph.BekSortType", com.intellij.vcs.log.graph.PermanentGraph.SortType.Normal);

  void addRecentlyFilteredGroup(@NotNull String filterName, @NotNull Collection<String> values);

  @NotNull List<List<String>> getRecentlyFilteredGroups(@NotNull String filterName);

  /** The saved values of a filter; null when none are saved. */
  @Nullable List<String> getFilterValues(@NotNull String filterName);

  void saveFilterValues(@NotNull String filterName, @Nullable List<String> values);
}
