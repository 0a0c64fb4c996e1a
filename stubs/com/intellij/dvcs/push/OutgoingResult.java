// Stand-in for the version control plug-in's OutgoingResult: the commits a push would send.
package com.intellij.dvcs.push;

import com.intellij.vcs.log.VcsFullCommitDetails;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class OutgoingResult {
  private final List<? extends VcsFullCommitDetails> myCommits;

  public OutgoingResult(@NotNull List<? extends VcsFullCommitDetails> commits) {
    myCommits = List.copyOf(commits);
  }

  /** Newest first. */
  public @NotNull List<VcsFullCommitDetails> getCommits() {
    return List.copyOf(myCommits);
  }
}
