// Stand-in for the host platform's ExecutionManager: starts a run's profile in a project (the task that shows its content runs at once).
package com.intellij.execution;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import kotlin.jvm.functions.Function0;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExecutionManager {
  private static final Map<Project, ExecutionManager> ourInstances = new ConcurrentHashMap<>();

  public static @NotNull ExecutionManager getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, p -> new ExecutionManager());
  }

  /** Runs the task that starts the run and shows its content. */
  public void startRunProfile(@NotNull ExecutionEnvironment environment, @NotNull Function0<? extends Promise<RunContentDescriptor>> task) {
    task.invoke();
  }

  /** Starts the environment's run with its runner (the stand-in keeps no earlier run to stop). */
  public void restartRunProfile(@NotNull ExecutionEnvironment environment) {
    try {
      environment.getRunner().execute(environment);
    }
    catch (ExecutionException e) {
      Logger.getInstance(ExecutionManager.class).warn(e);
    }
  }
}
