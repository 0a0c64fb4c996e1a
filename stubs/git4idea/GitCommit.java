// Stand-in for the git plug-in's GitCommit: a commit read from git with its metadata and changes.
package git4idea;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.vcs.log.Hash;
import com.intellij.vcs.log.VcsFullCommitDetails;
import com.intellij.vcs.log.VcsUser;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GitCommit implements VcsFullCommitDetails {
  private final VcsFullCommitDetails myDetails;

  public GitCommit(@NotNull VcsFullCommitDetails details) {
    myDetails = details;
  }

  @Override
  public @NotNull Hash getId() {
    return myDetails.getId();
  }

  @Override
  public @NotNull VcsUser getAuthor() {
    return myDetails.getAuthor();
  }

  @Override
  public @NotNull String getFullMessage() {
    return myDetails.getFullMessage();
  }

  @Override
  public long getTimestamp() {
    return myDetails.getTimestamp();
  }

  @Override
  public @NotNull String getSubject() {
    return myDetails.getSubject();
  }

  @Override
  public @NotNull Collection<Change> getChanges() {
    // The changes come ready from the wrapped details here, while the plug-in's commit parses them
    // from git's output the first time they are asked for.
    return myDetails.getChanges();
  }

  /** The paths the commit's changes touch (before and after a move both), each once. */
  public @NotNull Collection<FilePath> getAffectedPaths() {
    Set<String> seen = new LinkedHashSet<>();
    List<FilePath> paths = new ArrayList<>();
    for (Change change : getChanges()) {
      for (ContentRevision revision : new ContentRevision[]{change.getBeforeRevision(), change.getAfterRevision()}) {
        if (revision != null && seen.add(revision.getFile().getPath())) paths.add(revision.getFile());
      }
    }
    return paths;
  }
}
