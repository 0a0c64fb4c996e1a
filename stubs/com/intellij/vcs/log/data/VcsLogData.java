// Stand-in for the version control log's VcsLogData: the log's commits (numbered as they are met) and the providers that read them per root.
package com.intellij.vcs.log.data;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.CommitId;
import com.intellij.vcs.log.Hash;
import com.intellij.vcs.log.VcsFullCommitDetails;
import com.intellij.vcs.log.VcsLogProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VcsLogData {
  private final Project myProject;
  private final Map<VirtualFile, VcsLogProvider> myLogProviders;
  private final List<CommitId> myCommits = new ArrayList<>();
  /**
   * Each call reads every commit afresh from its root's provider, one hash at a time; the
   * platform's details getter keeps a cache of loaded details.
   */
  private final AbstractDataGetter<VcsFullCommitDetails> myDetailsGetter = new AbstractDataGetter<>() {
    @Override
    protected @NotNull List<VcsFullCommitDetails> loadCommitsData(@NotNull List<Integer> commits) throws VcsException {
      List<VcsFullCommitDetails> details = new ArrayList<>();
      for (int index : commits) {
        CommitId commitId = getCommitId(index);
        if (commitId == null) throw new VcsException("Unknown commit " + index);
        myLogProviders.get(commitId.getRoot()).readFullDetails(commitId.getRoot(), List.of(commitId.getHash().asString()), details::add);
      }
      return details;
    }
  };

  public VcsLogData(@NotNull Project project, @NotNull Map<VirtualFile, VcsLogProvider> logProviders) {
    myProject = project;
    myLogProviders = new LinkedHashMap<>(logProviders);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull Map<VirtualFile, VcsLogProvider> getLogProviders() {
    return myLogProviders;
  }

  public synchronized int getCommitIndex(@NotNull Hash hash, @NotNull VirtualFile root) {
    for (int i = 0; i < myCommits.size(); i++) {
      CommitId commitId = myCommits.get(i);
      if (commitId.getRoot().equals(root) && commitId.getHash().asString().equals(hash.asString())) return i;
    }
    myCommits.add(new CommitId(hash, root));
    return myCommits.size() - 1;
  }

  public synchronized @Nullable CommitId getCommitId(int commitIndex) {
    return commitIndex >= 0 && commitIndex < myCommits.size() ? myCommits.get(commitIndex) : null;
  }

  public @NotNull AbstractDataGetter<VcsFullCommitDetails> getCommitDetailsGetter() {
    return myDetailsGetter;
  }
}
