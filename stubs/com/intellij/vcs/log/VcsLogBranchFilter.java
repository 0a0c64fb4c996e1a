// Stand-in for the version control log's VcsLogBranchFilter: commits reachable from some branches.
package com.intellij.vcs.log;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface VcsLogBranchFilter extends VcsLogFilter {
  /** The branch names as given. */
  @NotNull Collection<String> getTextPresentation();
}
