// Stand-in for the host platform's ExecutorAction: a gutter action that runs, with one executor, the project's run configuration that a
// registered run configuration producer recognises as made from the element at hand.
package com.intellij.execution.lineMarker;

import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Only Run and Debug are offered here, whereas the platform gives an action for each registered
 * executor; a click only runs a configuration already in the project that some producer
 * recognises, and does nothing when none matches.
 */
public class ExecutorAction extends AnAction {
  private static final ExtensionPointName<RunConfigurationProducer<?>> PRODUCERS =
    new ExtensionPointName<>("com.intellij.runConfigurationProducer");

  private final Executor myExecutor;

  public ExecutorAction(@NotNull Executor executor) {
    super(executor.getActionName());
    myExecutor = executor;
  }

  public @NotNull Executor getExecutor() {
    return myExecutor;
  }

  /** One action per executor of the stand-in host (Run, Debug). */
  public static AnAction @NotNull [] getActions() {
    return new AnAction[]{new ExecutorAction(DefaultRunExecutor.getRunExecutorInstance()),
      new ExecutorAction(DefaultDebugExecutor.getDebugExecutorInstance())};
  }

  public static @NotNull java.util.List<AnAction> getActionList() {
    return java.util.List.of(getActions());
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    if (project == null || element == null) return;
    ConfigurationContext context = new ConfigurationContext(element);
    for (RunnerAndConfigurationSettings settings : RunManager.Companion.getInstance(project).getAllSettings()) {
      for (RunConfigurationProducer producer : PRODUCERS.getExtensionList()) {
        boolean fromContext;
        try {
          fromContext = producer.isConfigurationFromContext(settings.getConfiguration(), context);
        }
        catch (ClassCastException notOfTheProducersType) {
          fromContext = false;
        }
        if (fromContext) {
          ProgramRunnerUtil.executeConfiguration(settings, myExecutor);
          return;
        }
      }
    }
  }
}
