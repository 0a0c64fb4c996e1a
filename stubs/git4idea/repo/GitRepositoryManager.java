// Stand-in for the git plug-in's GitRepositoryManager: finds the repository (a folder holding .git) that a file lies in.
package git4idea.repo;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitRepositoryManager implements com.intellij.dvcs.repo.RepositoryManager<GitRepository> {
  private final Project myProject;

  private GitRepositoryManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull GitRepositoryManager getInstance(@NotNull Project project) {
    // Each call makes a new manager, and each lookup a new repository, unlike the plug-in's single
    // per-project service.
    return new GitRepositoryManager(project);
  }

  public @Nullable GitRepository getRepositoryForFile(@Nullable VirtualFile file) {
    for (VirtualFile dir = file; dir != null; dir = dir.getParent()) {
      if (dir.isDirectory() && dir.findChild(".git") != null) return new GitRepository(myProject, dir);
    }
    return null;
  }

  @Override
  public @Nullable GitRepository getRepositoryForRoot(@Nullable VirtualFile root) {
    return root != null && root.isDirectory() && root.findChild(".git") != null ? new GitRepository(myProject, root) : null;
  }
}
