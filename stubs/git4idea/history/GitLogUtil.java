// Stand-in for the git plug-in's GitLogUtil: reads commit metadata with `git log` and the given parameters.
package git4idea.history;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.Hash;
import com.intellij.vcs.log.VcsCommitMetadata;
import com.intellij.vcs.log.VcsLogProvider;
import com.intellij.vcs.log.VcsUser;
import com.intellij.vcs.log.impl.HashImpl;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.util.Consumer;
import com.intellij.vcs.log.VcsFullCommitDetails;
import com.intellij.vcsUtil.VcsUtil;
import git4idea.GitContentRevision;
import git4idea.commands.Git;
import git4idea.commands.GitCommand;
import git4idea.commands.GitLineHandler;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class GitLogUtil {
  private static final String RECORD_START = "\u0002";
  private static final String FIELD = "\u0001";

  private GitLogUtil() {
  }

  /** The hash, author, message and time of each commit `git log` lists for the parameters, in its order. */
  public static @NotNull VcsLogProvider.DetailedLogData collectMetadata(@NotNull Project project, @NotNull VirtualFile root,
                                                                       String @NotNull ... parameters) throws VcsException {
    GitLineHandler handler = new GitLineHandler(project, new File(root.getPath()), GitCommand.LOG);
    handler.addParameters("-s", "--format=" + RECORD_START + "%H" + FIELD + "%an" + FIELD + "%ae" + FIELD + "%ct" + FIELD + "%B");
    handler.addParameters(parameters);
    StringBuilder output = new StringBuilder();
    handler.addLineListener((line, outputType) -> {
      if (outputType == ProcessOutputTypes.STDOUT) output.append(line).append('\n');
    });
    Git.getInstance().runCommandWithoutCollectingOutput(handler).throwOnError();
    List<VcsCommitMetadata> commits = new ArrayList<>();
    for (String record : output.toString().split(RECORD_START)) {
      String[] fields = record.split(FIELD, 5);
      if (fields.length < 5) continue;
      Hash hash = HashImpl.build(fields[0]);
      commits.add(new Metadata(hash, new User(fields[1], fields[2]), fields[4].strip(), Long.parseLong(fields[3]) * 1000));
    }
    return () -> commits;
  }

  /** The message and changes of each commit with these hashes, read with `git log` and `git diff-tree` (a root commit's files as added). */
  public static void readFullDetailsForHashes(@NotNull Project project, @NotNull VirtualFile root, @NotNull List<String> hashes,
                                              @NotNull Consumer<? super VcsFullCommitDetails> commitConsumer) throws VcsException {
    for (String hash : hashes) {
      for (VcsCommitMetadata metadata : collectMetadata(project, root, "-1", hash).getCommits()) {
        GitLineHandler handler = new GitLineHandler(project, new File(root.getPath()), GitCommand.DIFF_TREE);
        handler.addParameters("-r", "--root", "--no-commit-id", "--name-status", hash);
        List<Change> changes = new ArrayList<>();
        handler.addLineListener((line, outputType) -> {
          String[] fields = line.split("\t", 2);
          if (outputType != ProcessOutputTypes.STDOUT || fields.length < 2) return;
          FilePath path = VcsUtil.getFilePath(root.getPath() + "/" + fields[1], false);
          ContentRevision before = fields[0].startsWith("A") ? null : new GitContentRevision(path, hash + "^", root, project);
          ContentRevision after = fields[0].startsWith("D") ? null : new GitContentRevision(path, hash, root, project);
          changes.add(new Change(before, after));
        });
        Git.getInstance().runCommandWithoutCollectingOutput(handler).throwOnError();
        commitConsumer.consume(new FullDetails(metadata.getId(), metadata.getAuthor(), metadata.getFullMessage(), metadata.getTimestamp(), changes));
      }
    }
  }

  private record FullDetails(@NotNull Hash getId, @NotNull VcsUser getAuthor, @NotNull String getFullMessage, long getTimestamp,
                             @NotNull Collection<Change> getChanges)
    implements VcsFullCommitDetails {
    @Override
    public @NotNull String getSubject() {
      return getFullMessage.lines().findFirst().orElse("");
    }
  }

  private record User(@NotNull String getName, @NotNull String getEmail) implements VcsUser {
  }

  private record Metadata(@NotNull Hash getId, @NotNull VcsUser getAuthor, @NotNull String getFullMessage, long getTimestamp)
    implements VcsCommitMetadata {
  }
}
