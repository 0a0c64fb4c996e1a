// Stand-in for the git plug-in's GitUtil: git helpers (the repository of a file).
package git4idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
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
}
