// Stand-in for the git plug-in's GitContentRevision: a file's content at a revision, read with `git show`.
package git4idea;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.VirtualFile;
import git4idea.commands.Git;
import git4idea.commands.GitCommand;
import git4idea.commands.GitLineHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class GitContentRevision implements ContentRevision {
  private final FilePath myFile;
  private final String myRevision;
  private final VirtualFile myRoot;
  private final Project myProject;

  public GitContentRevision(@NotNull FilePath file, @NotNull String revision, @NotNull VirtualFile root, @Nullable Project project) {
    myFile = file;
    myRevision = revision;
    myRoot = root;
    myProject = project;
  }

  @Override
  public @Nullable String getContent() throws VcsException {
    String relativePath = new File(myRoot.getPath()).toPath().relativize(new File(myFile.getPath()).toPath()).toString().replace('\\', '/');
    GitLineHandler handler = new GitLineHandler(myProject, new File(myRoot.getPath()), GitCommand.SHOW);
    handler.addParameters(myRevision + ":" + relativePath);
    StringBuilder content = new StringBuilder();
    handler.addLineListener((line, outputType) -> {
      // Rejoining lines with newlines here loses carriage returns and the lack of a final newline,
      // while the plug-in's revision decodes git's exact bytes with the file's charset.
      if (outputType == ProcessOutputTypes.STDOUT) content.append(line).append('\n');
    });
    Git.getInstance().runCommandWithoutCollectingOutput(handler).throwOnError();
    return content.toString();
  }

  @Override
  public @NotNull FilePath getFile() {
    return myFile;
  }

  public @NotNull String getRevision() {
    return myRevision;
  }
}
