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
import git4idea.commands.Git;
import git4idea.commands.GitCommand;
import git4idea.commands.GitLineHandler;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GitLogUtil {
  private static final String RECORD_START = "\u0002";
  private static final String FIELD = "\u0001";

  private GitLogUtil() {
  }

  /** The hash, author and message of each commit `git log` lists for the parameters, in its order. */
  public static @NotNull VcsLogProvider.DetailedLogData collectMetadata(@NotNull Project project, @NotNull VirtualFile root,
                                                                       String @NotNull ... parameters) throws VcsException {
    GitLineHandler handler = new GitLineHandler(project, new File(root.getPath()), GitCommand.LOG);
    handler.addParameters("-s", "--format=" + RECORD_START + "%H" + FIELD + "%an" + FIELD + "%ae" + FIELD + "%B");
    handler.addParameters(parameters);
    StringBuilder output = new StringBuilder();
    handler.addLineListener((line, outputType) -> {
      if (outputType == ProcessOutputTypes.STDOUT) output.append(line).append('\n');
    });
    Git.getInstance().runCommandWithoutCollectingOutput(handler).throwOnError();
    List<VcsCommitMetadata> commits = new ArrayList<>();
    for (String record : output.toString().split(RECORD_START)) {
      String[] fields = record.split(FIELD, 4);
      if (fields.length < 4) continue;
      Hash hash = () -> fields[0];
      commits.add(new Metadata(hash, new User(fields[1], fields[2]), fields[3].strip()));
    }
    return () -> commits;
  }

  private record User(@NotNull String getName, @NotNull String getEmail) implements VcsUser {
  }

  private record Metadata(@NotNull Hash getId, @NotNull VcsUser getAuthor, @NotNull String getFullMessage) implements VcsCommitMetadata {
  }
}
