// Stand-in for the version control log's VcsLogFiltererImpl: the commits of the log's roots that pass a filter collection, as the roots' log providers read them.
package com.intellij.vcs.log.visible;

import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.TimedVcsCommit;
import com.intellij.vcs.log.VcsLogFilterCollection;
import com.intellij.vcs.log.VcsLogProvider;
import com.intellij.vcs.log.VcsLogRootFilter;
import com.intellij.vcs.log.data.VcsLogData;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VcsLogFiltererImpl {
  private final VcsLogData myLogData;

  public VcsLogFiltererImpl(@NotNull VcsLogData logData) {
    myLogData = logData;
  }

  /** The passing commits of each root (of the root filter's roots, when there is one), newest first within a root. */
  public @NotNull List<TimedVcsCommit> filter(@NotNull VcsLogFilterCollection filters) throws VcsException {
    VcsLogRootFilter rootFilter = filters.get(VcsLogFilterCollection.ROOT_FILTER);
    List<TimedVcsCommit> result = new ArrayList<>();
    for (Map.Entry<VirtualFile, VcsLogProvider> entry : myLogData.getLogProviders().entrySet()) {
      if (rootFilter != null && !rootFilter.getRoots().contains(entry.getKey())) continue;
      result.addAll(entry.getValue().getCommitsMatchingFilter(entry.getKey(), filters, -1));
    }
    return result;
  }
}
