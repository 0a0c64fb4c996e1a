// Stand-in for the git plug-in's GitLogProvider: reads a git repository's log with the git executable.
package git4idea.log;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.vcs.log.TimedVcsCommit;
import com.intellij.vcs.log.VcsFullCommitDetails;
import com.intellij.vcs.log.VcsLogFilterCollection;
import com.intellij.vcs.log.VcsLogProvider;
import git4idea.history.GitLogUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class GitLogProvider implements VcsLogProvider {
  private final Project myProject;

  public GitLogProvider(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @NotNull List<? extends TimedVcsCommit> getCommitsMatchingFilter(@NotNull VirtualFile root, @NotNull VcsLogFilterCollection filterCollection,
                                                                         int maxCount) throws VcsException {
    throw new VcsException("Log filters are not read by this git log provider");
  }

  @Override
  public void readFullDetails(@NotNull VirtualFile root, @NotNull List<String> hashes,
                              @NotNull Consumer<? super VcsFullCommitDetails> commitConsumer) throws VcsException {
    GitLogUtil.readFullDetailsForHashes(myProject, root, hashes, commitConsumer);
  }
}
