// Stand-in for the host platform's AbstractRerunFailedTestsAction: reruns the failed tests of a run's test tree through a profile the subclass makes.
package com.intellij.execution.testframework.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.TestFrameworkRunningModel;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the console properties and the test model it is given, and gathers the defective nodes of
 * the model's tree, skipping the root.
 */
public abstract class AbstractRerunFailedTestsAction extends AnAction {
  private TestConsoleProperties myConsoleProperties;
  private TestFrameworkRunningModel myModel;

  /**
   * The container is ignored in this stub, while the platform action uses it to register its
   * shortcut.
   */
  protected AbstractRerunFailedTestsAction(@NotNull Object componentContainer) {
  }

  public void init(@NotNull TestConsoleProperties consoleProperties) {
    myConsoleProperties = consoleProperties;
  }

  public void setModel(@Nullable TestFrameworkRunningModel model) {
    myModel = model;
  }

  /** The failed tests (and failed suites) of the model's tree. */
  protected @NotNull List<AbstractTestProxy> getFailedTests(@NotNull Project project) {
    List<AbstractTestProxy> failed = new ArrayList<>();
    if (myModel != null) collectFailed(myModel.getRoot(), failed);
    return failed;
  }

  private static void collectFailed(@NotNull AbstractTestProxy test, @NotNull List<AbstractTestProxy> failed) {
    if (test.isDefect() && !(test instanceof SMTestProxy.SMRootTestProxy)) failed.add(test);
    if (test instanceof SMTestProxy proxy) {
      for (SMTestProxy child : proxy.getChildren()) collectFailed(child, failed);
    }
  }

  protected abstract @Nullable MyRunProfile getRunProfile(@NotNull ExecutionEnvironment environment);

  /**
   * Does nothing in this stub, while the platform action reruns the failed tests through the
   * profile from getRunProfile.
   */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }

  /** A profile that runs the failed tests of the configuration it wraps. */
  protected abstract static class MyRunProfile extends RunConfigurationBase<Object> {
    private final RunConfigurationBase<?> myConfiguration;

    protected MyRunProfile(@NotNull RunConfigurationBase<?> configuration) {
      super(configuration.getProject(), configuration.getFactory(), configuration.getName());
      myConfiguration = configuration;
    }

    public @NotNull RunConfigurationBase<?> getPeer() {
      return myConfiguration;
    }

    @Override
    public abstract @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment);
  }
}
