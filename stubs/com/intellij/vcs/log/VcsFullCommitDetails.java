// Stand-in for the version control log's VcsFullCommitDetails: a commit's metadata, subject and changes.
package com.intellij.vcs.log;

import com.intellij.openapi.vcs.changes.Change;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface VcsFullCommitDetails extends VcsCommitMetadata {
  /** The first line of the message. */
  @NotNull String getSubject();

  @NotNull Collection<Change> getChanges();
}
