// Stand-in for the git plug-in's GitUtil: git helpers (the repository of a file).
package git4idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;
import org.jetbrains.annotations.NotNull;

public final class GitUtil {
  private GitUtil() {
  }

  /** The repository holding the file; an error when it is under none. */
  public static @NotNull GitRepository getRepositoryForFile(@NotNull Project project, @NotNull VirtualFile file) throws VcsException {
    GitRepository repository = GitRepositoryManager.getInstance(project).getRepositoryForFile(file);
    if (repository == null) throw new VcsException("No git repository for " + file.getPath());
    return repository;
  }

  /** The repository holding the path (its nearest folder on disk); an error when it is under none. */
  public static @NotNull GitRepository getRepositoryForFile(@NotNull Project project, @NotNull FilePath filePath) throws VcsException {
    VirtualFile file = null;
    for (java.nio.file.Path path = java.nio.file.Path.of(filePath.getPath()); file == null && path != null; path = path.getParent()) {
      file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    }
    if (file == null) throw new VcsException("No git repository for " + filePath.getPath());
    return getRepositoryForFile(project, file);
  }
}
