// Stand-in for the git plug-in's GitPushSupport: pushing a repository's current branch to its upstream, read with the git executable.
package git4idea.push;

import com.intellij.dvcs.push.OutgoingCommitsProvider;
import com.intellij.dvcs.push.OutgoingResult;
import com.intellij.dvcs.push.PushSpec;
import com.intellij.dvcs.push.PushSupport;
import com.intellij.dvcs.repo.RepositoryManager;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.vcs.log.VcsFullCommitDetails;
import git4idea.GitVcs;
import git4idea.commands.Git;
import git4idea.commands.GitCommand;
import git4idea.commands.GitLineHandler;
import git4idea.history.GitLogUtil;
import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GitPushSupport extends PushSupport<GitRepository, GitPushSource, GitPushTarget> {
  private final Project myProject;

  public GitPushSupport(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @NotNull AbstractVcs getVcs() {
    return GitVcs.getInstance(myProject);
  }

  @Override
  public @NotNull RepositoryManager<GitRepository> getRepositoryManager() {
    return GitRepositoryManager.getInstance(myProject);
  }

  /** The branch checked out; "HEAD" for a detached head. */
  @Override
  public @NotNull GitPushSource getSource(@NotNull GitRepository repository) {
    // The branch is read by running git symbolic-ref on each call, and a detached head gives the
    // plain name HEAD; the plug-in reads its cached repository state and, for a detached head,
    // uses the current revision.
    List<String> branch = run(repository, GitCommand.SYMBOLIC_REF, "--short", "-q", "HEAD");
    return new GitPushSource(branch.isEmpty() ? "HEAD" : branch.get(0));
  }

  /** The upstream branch of the source (as "remote/branch"); null when it has none. */
  @Override
  public @Nullable GitPushTarget getDefaultTarget(@NotNull GitRepository repository, @NotNull GitPushSource source) {
    List<String> upstream = run(repository, GitCommand.REV_PARSE, "--abbrev-ref", "--symbolic-full-name", source.getPresentation() + "@{upstream}");
    return upstream.isEmpty() ? null : new GitPushTarget(upstream.get(0));
  }

  /** The commits of the source that the target lacks, newest first, with their changes; none where git fails. */
  @Override
  public @NotNull OutgoingCommitsProvider<GitRepository, GitPushSource, GitPushTarget> getOutgoingCommitsProvider() {
    return new OutgoingCommitsProvider<>() {
      @Override
      public @NotNull OutgoingResult getOutgoingCommits(@NotNull GitRepository repository, @NotNull PushSpec<GitPushSource, GitPushTarget> pushSpec,
                                                        boolean initial) {
        List<String> hashes = run(repository, GitCommand.LOG, "--format=%H",
                                  pushSpec.getTarget().getPresentation() + ".." + pushSpec.getSource().getPresentation(), "--");
        List<VcsFullCommitDetails> commits = new ArrayList<>();
        try {
          GitLogUtil.readFullDetailsForHashes(myProject, repository.getRoot(), hashes, commits::add);
        }
        catch (VcsException e) {
          // A failed read gives an empty result with no error; the plug-in's provider puts the
          // failure into its result as an error.
          return new OutgoingResult(List.of());
        }
        return new OutgoingResult(commits);
      }
    };
  }

  /** The output lines, or none where git fails. */
  private @NotNull List<String> run(@NotNull GitRepository repository, @NotNull GitCommand command, String @NotNull ... parameters) {
    GitLineHandler handler = new GitLineHandler(myProject, new File(repository.getRoot().getPath()), command);
    handler.addParameters(parameters);
    List<String> output = new ArrayList<>();
    handler.addLineListener((line, outputType) -> {
      if (outputType == ProcessOutputTypes.STDOUT && !line.isBlank()) output.add(line.strip());
    });
    return Git.getInstance().runCommandWithoutCollectingOutput(handler).success() ? output : List.of();
  }
}
