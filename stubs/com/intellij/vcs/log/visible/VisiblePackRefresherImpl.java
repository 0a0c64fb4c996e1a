// Stand-in for the version control log's VisiblePackRefresherImpl: the filters and sort order of one log view, and the commits they show.
package com.intellij.vcs.log.visible;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.vcs.log.TimedVcsCommit;
import com.intellij.vcs.log.VcsLogFilterCollection;
import com.intellij.vcs.log.data.VcsLogData;
import com.intellij.vcs.log.graph.PermanentGraph;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class VisiblePackRefresherImpl {
  private final VcsLogFilterCollection myFilters;
  private final PermanentGraph.SortType mySortType;
  private final VcsLogFiltererImpl myFilterer;
  private final String myLogId;

  public VisiblePackRefresherImpl(@NotNull Project project, @NotNull VcsLogData logData, @NotNull VcsLogFilterCollection filters,
                                  @NotNull PermanentGraph.SortType sortType, @NotNull VcsLogFiltererImpl filterer, @NotNull String logId) {
    myFilters = filters;
    mySortType = sortType;
    myFilterer = filterer;
    myLogId = logId;
  }

  /** The commits that pass the view's filters. */
  public @NotNull List<TimedVcsCommit> getVisibleCommits() throws VcsException {
    return myFilterer.filter(myFilters);
  }
}
