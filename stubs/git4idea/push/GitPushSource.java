// Stand-in for the git plug-in's GitPushSource: the local branch a push sends.
package git4idea.push;

import com.intellij.dvcs.push.PushSource;
import org.jetbrains.annotations.NotNull;

public final class GitPushSource implements PushSource {
  private final String myBranch;

  public GitPushSource(@NotNull String branch) {
    myBranch = branch;
  }

  @Override
  public @NotNull String getPresentation() {
    return myBranch;
  }
}
