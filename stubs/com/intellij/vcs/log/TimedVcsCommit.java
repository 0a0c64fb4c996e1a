// Stand-in for the version control log's TimedVcsCommit: a commit found in the log, by its hash, with its parents and time.
package com.intellij.vcs.log;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface TimedVcsCommit {
  @NotNull Hash getId();

  /** The hashes of the commit's parents (none for a root commit, two or more for a merge). */
  @NotNull List<Hash> getParents();

  /** The commit time, in milliseconds since the epoch. */
  long getTimestamp();
}
