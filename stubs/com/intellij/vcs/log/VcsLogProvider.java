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

  /** The user that commits in the root (as its configuration names them); null when none is set. */
  @org.jetbrains.annotations.Nullable VcsUser getCurrentUser(@NotNull VirtualFile root) throws VcsException;

  /** The branch checked out in the root; null when none is (a detached head). */
  @org.jetbrains.annotations.Nullable String getCurrentBranch(@NotNull VirtualFile root);

  /** The metadata (author, message, time) of the commits of the root with these hashes, in the given order, given to the consumer. */
  void readMetadata(@NotNull VirtualFile root, @NotNull List<String> hashes, @NotNull com.intellij.util.Consumer<? super VcsCommitMetadata> consumer)
    throws VcsException;

  /** The full details (message and changes) of the commits of the root with these hashes, given to the consumer. */
  void readFullDetails(@NotNull VirtualFile root, @NotNull List<String> hashes, @NotNull com.intellij.util.Consumer<? super VcsFullCommitDetails> commitConsumer)
    throws VcsException;
}
