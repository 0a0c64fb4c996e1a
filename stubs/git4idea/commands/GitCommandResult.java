// Stand-in for the git plug-in's GitCommandResult: the exit code and error output of one git run.
package git4idea.commands;

import com.intellij.openapi.vcs.VcsException;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Keeps no standard output lines, unlike the plug-in's result, which also holds them.
 */
public class GitCommandResult {
  private final int myExitCode;
  private final List<String> myErrorOutput;

  public GitCommandResult(int exitCode, @NotNull List<String> errorOutput) {
    myExitCode = exitCode;
    myErrorOutput = errorOutput;
  }

  public int getExitCode() {
    return myExitCode;
  }

  public boolean success() {
    return myExitCode == 0;
  }

  public @NotNull List<String> getErrorOutput() {
    return myErrorOutput;
  }

  public @NotNull GitCommandResult throwOnError() throws VcsException {
    if (!success()) throw new VcsException("git exited with " + myExitCode + ": " + String.join("\n", myErrorOutput));
    return this;
  }
}
