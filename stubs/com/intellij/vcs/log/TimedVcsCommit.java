// Stand-in for the version control log's TimedVcsCommit: a commit found in the log, by its hash.
package com.intellij.vcs.log;

import org.jetbrains.annotations.NotNull;

public interface TimedVcsCommit {
  @NotNull Hash getId();
}
