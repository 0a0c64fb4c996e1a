// Stand-in for the version control log's VcsLogProvider: reads a repository's log (registered under com.intellij.logProvider).
package com.intellij.vcs.log;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface VcsLogProvider {
  ExtensionPointName<VcsLogProvider> LOG_PROVIDER_EP = ExtensionPointName.create("com.intellij.logProvider");

  /** Commits read from a repository's log. */
  interface DetailedLogData {
    @NotNull List<VcsCommitMetadata> getCommits();
  }

  /** At most {@code maxCount} commits of the root that pass the filters, newest first. */
  @NotNull List<? extends TimedVcsCommit> getCommitsMatchingFilter(@NotNull VirtualFile root, @NotNull VcsLogFilterCollection filterCollection,
                                                                  int maxCount) throws VcsException;

  /** The full details (message and changes) of the commits of the root with these hashes, given to the consumer. */
  void readFullDetails(@NotNull VirtualFile root, @NotNull List<String> hashes, @NotNull com.intellij.util.Consumer<? super VcsFullCommitDetails> commitConsumer)
    throws VcsException;
}
