// Stand-in for the version control log's VcsLogApplicationSettings: application-wide log settings, here the recently used filter values shared by all log views.
package com.intellij.vcs.log.impl;

import com.intellij.openapi.components.Service;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Service(Service.Level.APP)
public final class VcsLogApplicationSettings {
  private static final int MAX_RECENT = 5;
  private final Map<String, List<List<String>>> myRecentFilters = new HashMap<>();

  /** Puts the values first among the filter's recent groups (once), keeping the five latest. */
  public synchronized void addRecentlyFilteredGroup(@NotNull String filterName, @NotNull Collection<String> values) {
    List<List<String>> groups = myRecentFilters.computeIfAbsent(filterName, k -> new ArrayList<>());
    List<String> group = new ArrayList<>(values);
    groups.remove(group);
    groups.add(0, group);
    while (groups.size() > MAX_RECENT) groups.remove(groups.size() - 1);
  }

  public synchronized @NotNull List<List<String>> getRecentlyFilteredGroups(@NotNull String filterName) {
    return new ArrayList<>(myRecentFilters.getOrDefault(filterName, List.of()));
  }
}
