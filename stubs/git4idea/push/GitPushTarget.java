// Stand-in for the git plug-in's GitPushTarget: the remote branch a push goes to.
package git4idea.push;

import com.intellij.dvcs.push.PushTarget;
import org.jetbrains.annotations.NotNull;

public final class GitPushTarget implements PushTarget {
  private final String myBranch;

  public GitPushTarget(@NotNull String branch) {
    myBranch = branch;
  }

  @Override
  public @NotNull String getPresentation() {
    return myBranch;
  }
}
