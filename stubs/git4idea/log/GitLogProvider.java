// Stand-in for the git plug-in's GitLogProvider: reads a git repository's log with the git executable.
package git4idea.log;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.vcs.log.Hash;
import com.intellij.vcs.log.TimedVcsCommit;
import com.intellij.vcs.log.VcsCommitMetadata;
import com.intellij.vcs.log.VcsFullCommitDetails;
import com.intellij.vcs.log.VcsLogBranchFilter;
import com.intellij.vcs.log.VcsLogDateFilter;
import com.intellij.vcs.log.VcsLogFilterCollection;
import com.intellij.vcs.log.VcsLogHashFilter;
import com.intellij.vcs.log.VcsLogProvider;
import com.intellij.vcs.log.VcsLogRangeFilter;
import com.intellij.vcs.log.VcsLogRootFilter;
import com.intellij.vcs.log.VcsLogStructureFilter;
import com.intellij.vcs.log.VcsLogUserFilter;
import com.intellij.vcs.log.VcsUser;
import com.intellij.vcs.log.impl.HashImpl;
import git4idea.commands.Git;
import git4idea.commands.GitCommand;
import git4idea.commands.GitLineHandler;
import git4idea.history.GitLogUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GitLogProvider implements VcsLogProvider {
  private final Project myProject;

  public GitLogProvider(@NotNull Project project) {
    myProject = project;
  }

  /**
   * Runs `git log` with the filters as its options: hashes (without walking), ranges (exclusive..inclusive) or branches as the
   * revisions (all branches, remotes and tags without either), the dates as --after/--before, the users as --author (fixed
   * strings), the paths after "--"; a root filter without this root gives no commits.
   */
  @Override
  public @NotNull List<? extends TimedVcsCommit> getCommitsMatchingFilter(@NotNull VirtualFile root, @NotNull VcsLogFilterCollection filterCollection,
                                                                         int maxCount) throws VcsException {
    VcsLogRootFilter rootFilter = filterCollection.get(VcsLogFilterCollection.ROOT_FILTER);
    if (rootFilter != null && !rootFilter.getRoots().contains(root)) return List.of();

    List<String> parameters = new ArrayList<>();
    parameters.add("--format=%H %ct %P");
    if (maxCount > 0) parameters.add("--max-count=" + maxCount);

    VcsLogDateFilter dateFilter = filterCollection.get(VcsLogFilterCollection.DATE_FILTER);
    if (dateFilter != null && dateFilter.getAfter() != null) parameters.add("--after=" + gitDate(dateFilter.getAfter()));
    if (dateFilter != null && dateFilter.getBefore() != null) parameters.add("--before=" + gitDate(dateFilter.getBefore()));

    VcsLogUserFilter userFilter = filterCollection.get(VcsLogFilterCollection.USER_FILTER);
    if (userFilter != null) {
      parameters.add("--fixed-strings");
      for (VcsUser user : userFilter.getUsers(root)) {
        parameters.add("--author=" + user.getName() + " <" + user.getEmail() + ">");
      }
    }

    VcsLogHashFilter hashFilter = filterCollection.get(VcsLogFilterCollection.HASH_FILTER);
    VcsLogRangeFilter rangeFilter = filterCollection.get(VcsLogFilterCollection.RANGE_FILTER);
    VcsLogBranchFilter branchFilter = filterCollection.get(VcsLogFilterCollection.BRANCH_FILTER);
    if (hashFilter != null) {
      if (hashFilter.getHashes().isEmpty()) return List.of();
      parameters.add("--no-walk");
      parameters.addAll(hashFilter.getHashes());
    }
    if (rangeFilter != null) {
      for (VcsLogRangeFilter.RefRange range : rangeFilter.getRanges()) {
        parameters.add(range.getExclusiveRef() + ".." + range.getInclusiveRef());
      }
    }
    // The filter's text goes to git as raw revisions here, while the plug-in's provider matches
    // the filter's names and patterns against the repository's branches.
    if (branchFilter != null) parameters.addAll(branchFilter.getTextPresentation());
    if (hashFilter == null && rangeFilter == null && branchFilter == null) {
      parameters.addAll(List.of("--branches", "--remotes", "--tags"));
    }

    VcsLogStructureFilter structureFilter = filterCollection.get(VcsLogFilterCollection.STRUCTURE_FILTER);
    parameters.add("--");
    if (structureFilter != null) {
      for (FilePath path : structureFilter.getFiles()) parameters.add(path.getPath());
    }

    List<TimedVcsCommit> commits = new ArrayList<>();
    for (String line : run(root, GitCommand.LOG, parameters.toArray(String[]::new))) {
      String[] fields = line.trim().split(" ");
      if (fields.length < 2) continue;
      List<Hash> parents = new ArrayList<>();
      for (int i = 2; i < fields.length; i++) parents.add(HashImpl.build(fields[i]));
      commits.add(new Commit(HashImpl.build(fields[0]), List.copyOf(parents), Long.parseLong(fields[1]) * 1000));
    }
    return commits;
  }

  @Override
  public @Nullable VcsUser getCurrentUser(@NotNull VirtualFile root) throws VcsException {
    // This runs git config on each call, while the plug-in's provider answers from its cached
    // registry of users for each root.
    List<String> name = runOrEmpty(root, GitCommand.CONFIG, "user.name");
    if (name.isEmpty()) return null;
    List<String> email = runOrEmpty(root, GitCommand.CONFIG, "user.email");
    return new User(name.get(0), email.isEmpty() ? "" : email.get(0));
  }

  @Override
  public @Nullable String getCurrentBranch(@NotNull VirtualFile root) {
    // This runs git symbolic-ref, and a detached head gives null, while the plug-in's provider
    // takes the current branch from the repository state it already tracks.
    List<String> branch = runOrEmpty(root, GitCommand.SYMBOLIC_REF, "--short", "-q", "HEAD");
    return branch.isEmpty() ? null : branch.get(0);
  }

  @Override
  public void readMetadata(@NotNull VirtualFile root, @NotNull List<String> hashes, @NotNull Consumer<? super VcsCommitMetadata> consumer)
    throws VcsException {
    if (hashes.isEmpty()) return;
    List<String> parameters = new ArrayList<>(List.of("--no-walk=unsorted"));
    parameters.addAll(hashes);
    for (VcsCommitMetadata commit : GitLogUtil.collectMetadata(myProject, root, parameters.toArray(String[]::new)).getCommits()) {
      consumer.consume(commit);
    }
  }

  @Override
  public void readFullDetails(@NotNull VirtualFile root, @NotNull List<String> hashes,
                              @NotNull Consumer<? super VcsFullCommitDetails> commitConsumer) throws VcsException {
    GitLogUtil.readFullDetailsForHashes(myProject, root, hashes, commitConsumer);
  }

  private static @NotNull String gitDate(@NotNull Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  private @NotNull List<String> run(@NotNull VirtualFile root, @NotNull GitCommand command, String @NotNull ... parameters) throws VcsException {
    GitLineHandler handler = new GitLineHandler(myProject, new File(root.getPath()), command);
    handler.addParameters(parameters);
    List<String> output = new ArrayList<>();
    handler.addLineListener((line, outputType) -> {
      if (outputType == ProcessOutputTypes.STDOUT && !line.isBlank()) output.add(line.strip());
    });
    Git.getInstance().runCommandWithoutCollectingOutput(handler).throwOnError();
    return output;
  }

  /** The output, or none where git fails (an unset key, no branch checked out). */
  private @NotNull List<String> runOrEmpty(@NotNull VirtualFile root, @NotNull GitCommand command, String @NotNull ... parameters) {
    try {
      return run(root, command, parameters);
    }
    catch (VcsException e) {
      return List.of();
    }
  }

  private record Commit(@NotNull Hash getId, @NotNull List<Hash> getParents, long getTimestamp) implements TimedVcsCommit {
  }

  private record User(@NotNull String getName, @NotNull String getEmail) implements VcsUser {
  }
}
