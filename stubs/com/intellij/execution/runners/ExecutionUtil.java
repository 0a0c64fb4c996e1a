// Stand-in for the host platform's ExecutionUtil: restarting a run. The stand-in host has no program runners, so a
// restart is handed to the RESTART topic of the project's message bus, where whoever started the run can run it again.
package com.intellij.execution.runners;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public final class ExecutionUtil {
  public interface RestartListener {
    void restartRequested(@NotNull ExecutionEnvironment environment);
  }

  public static final Topic<RestartListener> RESTART = new Topic<>("execution restart", RestartListener.class);

  private ExecutionUtil() {
  }

  public static void restart(@NotNull ExecutionEnvironment environment) {
    environment.getProject().getMessageBus().syncPublisher(RESTART).restartRequested(environment);
  }
}
