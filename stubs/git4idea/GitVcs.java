// Stand-in for the git plug-in's GitVcs: git as a version control system of a project.
package git4idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vcs.AbstractVcs;
import org.jetbrains.annotations.NotNull;

public final class GitVcs extends AbstractVcs {
  public static final String NAME = "Git";
  private static final Key<GitVcs> KEY = Key.create("GitVcs");

  private GitVcs(@NotNull Project project) {
    super(project, NAME);
  }

  public static synchronized @NotNull GitVcs getInstance(@NotNull Project project) {
    GitVcs vcs = project.getUserData(KEY);
    if (vcs == null) {
      vcs = new GitVcs(project);
      project.putUserData(KEY, vcs);
    }
    return vcs;
  }
}
