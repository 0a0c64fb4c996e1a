// Stand-in for the git plug-in's GitHistoryUtils: reads commits of a repository with `git log`.
package git4idea.history;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.VcsCommitMetadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.util.Consumer;
import git4idea.GitCommit;

import java.util.ArrayList;
import java.util.Collection;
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

  /** The `git log` parameters that list exactly these commits, in the given order. */
  public static String @NotNull [] formHashParameters(@NotNull Project project, @NotNull Collection<String> hashes) {
    List<String> parameters = new ArrayList<>(List.of("--no-walk=unsorted"));
    parameters.addAll(hashes);
    return parameters.toArray(new String[0]);
  }

  /** Each commit `git log` lists for the parameters, with its changes, given to the consumer in that order; none for no parameters. */
  public static void loadDetails(@NotNull Project project, @NotNull VirtualFile root, @NotNull Consumer<? super GitCommit> commitConsumer,
                                 String @NotNull ... parameters) throws VcsException {
    if (parameters.length == 0) return;
    List<String> hashes = new ArrayList<>();
    for (VcsCommitMetadata commit : GitLogUtil.collectMetadata(project, root, parameters).getCommits()) hashes.add(commit.getId().asString());
    GitLogUtil.readFullDetailsForHashes(project, root, hashes, details -> commitConsumer.consume(new GitCommit(details)));
  }
}
