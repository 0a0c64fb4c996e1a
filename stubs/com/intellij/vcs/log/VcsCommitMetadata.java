// Stand-in for the version control log's VcsCommitMetadata: a commit's hash, author, message and time.
package com.intellij.vcs.log;

import org.jetbrains.annotations.NotNull;

public interface VcsCommitMetadata {
  @NotNull Hash getId();

  @NotNull VcsUser getAuthor();

  @NotNull String getFullMessage();

  /** The commit time, in milliseconds since the epoch. */
  long getTimestamp();
}
