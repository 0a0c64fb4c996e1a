// Stand-in for the git plug-in's GitHistoryUtils: reads commits of a repository with `git log`.
package git4idea.history;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.VcsCommitMetadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class GitHistoryUtils {
  private GitHistoryUtils() {
  }

  /** The metadata of each given commit, in the given order; null when there are no hashes. */
  public static @Nullable List<? extends VcsCommitMetadata> collectCommitsMetadata(@NotNull Project project, @NotNull VirtualFile root,
                                                                                    String @NotNull ... hashes) throws VcsException {
    if (hashes.length == 0) return null;
    List<String> parameters = new ArrayList<>(List.of("--no-walk=unsorted"));
    parameters.addAll(List.of(hashes));
    return GitLogUtil.collectMetadata(project, root, parameters.toArray(new String[0])).getCommits();
  }
}
