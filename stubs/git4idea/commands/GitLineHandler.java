// Stand-in for the git plug-in's GitLineHandler: one git command line (sub-command, parameters, working folder) and its line listeners.
package git4idea.commands;

import com.intellij.externalProcessAuthHelper.AuthenticationMode;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GitLineHandler {
  private final File myWorkingDirectory;
  private final GitCommand myCommand;
  private final List<String> myParameters = new ArrayList<>();
  private final List<GitLineHandlerListener> myListeners = new ArrayList<>();
  private AuthenticationMode myAuthenticationMode = AuthenticationMode.NONE;

  /**
   * The project is not kept in this stub, while the plug-in's handler holds it.
   */
  public GitLineHandler(@Nullable Project project, @NotNull File directory, @NotNull GitCommand command) {
    myWorkingDirectory = directory;
    myCommand = command;
  }

  public void setIgnoreAuthenticationMode(@NotNull AuthenticationMode mode) {
    myAuthenticationMode = mode;
  }

  /**
   * The flag is dropped in this stub, while the plug-in's handler records it.
   */
  public void setWithMediator(boolean value) {
  }

  public void addParameters(String @NotNull ... parameters) {
    Collections.addAll(myParameters, parameters);
  }

  public void addLineListener(@NotNull GitLineHandlerListener listener) {
    myListeners.add(listener);
  }

  public @NotNull File getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public @NotNull GitCommand getCommand() {
    return myCommand;
  }

  public @NotNull List<String> getParameters() {
    return myParameters;
  }

  public @NotNull List<GitLineHandlerListener> getListeners() {
    return myListeners;
  }

  public @NotNull AuthenticationMode getIgnoreAuthenticationMode() {
    return myAuthenticationMode;
  }
}
