/*
 * Runs every request in an HTTP request file, either directly or through a popup of run choices.
 * On the V2 toolbar it reuses the environment stored for the file, unless that value asks for a
 * choice before each run. In all other cases it builds a label-to-action map: default environment,
 * no environment, then one entry per named environment in sorted order. When that map holds a
 * single entry, it runs that entry without showing a popup. update shows the action only for HTTP
 * request files that belong to a project.
 */
package com.intellij.httpClient.actions;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelV2Kt;
import com.intellij.httpClient.http.request.run.RunHttpRequestAction;
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig;
import com.intellij.httpClient.http.request.run.config.HttpRequestFileExecutionConfig;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestRunFileAction extends AnAction implements DumbAware {

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    Project project = e.getProject();
    if (project != null && file instanceof HttpRequestPsiFile) {
      // Only the V2 toolbar honours the stored environment; every other invocation falls through
      // to the popup below.
      if (Boolean.TRUE.equals(e.getData(HttpClientNotificationPanelV2Kt.HTTP_CLIENT_IS_TOOLBAR_V2))) {
        String env = HttpClientSelectedEnvironments.getInstance(project).get(file.getVirtualFile());
        // A stored value that means "select before run" cannot be run with, so the user picks from
        // the popup instead.
        if (HttpClientSelectedEnvironments.isSelectBeforeRun(env)) {
          showEnvironmentsPopup(project, e, (HttpRequestPsiFile)file);
          return;
        }
        else {
          HttpRequestFileExecutionConfig config = new HttpRequestFileExecutionConfig((HttpRequestPsiFile)file);
          // A stored name runs with that environment; a null value runs with no environment.
          if (env != null) {
            new RunHttpRequestAction.RunRequestWithEnvAction(config, env, null).actionPerformed(e);
          }
          else {
            new RunHttpRequestAction.RunRequestWithoutEnvAction(config, null).actionPerformed(e);
          }
          // Returning here keeps the popup below from opening after the run has already started.
          return;
        }
      }
      showEnvironmentsPopup(project, e, (HttpRequestPsiFile)file);
    }
  }

  private static void showEnvironmentsPopup(@NotNull Project project, @NotNull AnActionEvent event, @NotNull HttpRequestPsiFile containingFile) {
    String title = RestClientBundle.message("rest.client.request.execute.environment.popup.header");

    Pair<Map<String, AnAction>, String> actionsAndFirstEnvAction = getActionsForPopup(project, containingFile);
    Map<String, AnAction> actions = actionsAndFirstEnvAction.getFirst();
    // The map has one entry when the file provides no environments, because only the
    // no-environment action is added then; with any environment it holds at least three.
    if (actions.size() == 1) {
      AnAction action = ContainerUtil.getFirstItem(actions.entrySet()).getValue();
      action.actionPerformed(event);
      return;
    }

    String firstEnvAction = actionsAndFirstEnvAction.getSecond();
    // Popup rows are the map keys in LinkedHashMap insertion order, so the generic entries come
    // first and the sorted environments follow.
    ListPopup runActionsPopup = JBPopupFactory.getInstance().createListPopup(
      new BaseListPopupStep<>(title, new ArrayList<>(actions.keySet())) {
        @Override
        public @Nullable ListSeparator getSeparatorAbove(String value) {
          // firstEnvAction matches the label of the first sorted environment, so a separator sits
          // between the generic entries and the per-environment ones; with no environments it is
          // null and no separator appears.
          if (firstEnvAction != null && firstEnvAction.equals(value)) {
            return new ListSeparator();
          }
          return null;
        }

        @Override
        public PopupStep onChosen(final String requestName, final boolean finalChoice) {
          // The chosen label is looked up in the same map the rows came from; doFinalStep closes
          // the popup before the action runs with the original event.
          return doFinalStep(() -> actions.get(requestName).actionPerformed(event));
        }
      });

    // Placement order: under the run-all hyperlink label if the context supplies one, else under
    // the V2 toolbar component that raised the event, else the platform's best position.
    HyperlinkLabel hyperlinkLabel = event.getDataContext().getData(HttpClientDataKeys.RUN_ALL_TOOLBAR_HYPERLINK_LABEL);
    if (hyperlinkLabel != null) {
      runActionsPopup.showUnderneathOf(hyperlinkLabel);
    }
    else if (Boolean.TRUE.equals(event.getData(HttpClientNotificationPanelV2Kt.HTTP_CLIENT_IS_TOOLBAR_V2))) {
      runActionsPopup.showUnderneathOf(event.getInputEvent().getComponent());
    }
    else {
      runActionsPopup.showInBestPositionFor(event.getDataContext());
    }
  }

  private static @NotNull Pair<Map<String, AnAction>, String> getActionsForPopup(@NotNull Project project,
                                                                                 @NotNull HttpRequestPsiFile containingFile) {

    HttpRequestEnvironment.clearDefaultIfInvalid(project, containingFile);
    HttpRequestExecutionConfig config = new HttpRequestFileExecutionConfig(containingFile);
    String actionName = DefaultRunExecutor.getRunExecutorInstance().getActionName();

    // Copied into a mutable list because it is sorted in place below.
    List<String> envs = new ArrayList<>(HttpClientEnvironmentsProvider.INSTANCE.provideEnvironments(containingFile).asListOfNames());
    Map<String, AnAction> actions = new LinkedHashMap<>();

    // The default-environment entry is offered only when at least one environment exists.
    if (!envs.isEmpty()) {
      actions.put(RestClientBundle.message("rest.client.request.execute.with.default.environment", actionName),
                  new RunHttpRequestAction.RunRequestWithDefaultEnvAction(config, null));
    }

    actions.put(RestClientBundle.message("rest.client.request.execute.with.no.environment", actionName),
                new RunHttpRequestAction.RunRequestWithoutEnvAction(config, null));

    // Natural String order, which is case-sensitive: ["prod", "dev"] becomes ["dev", "prod"], so
    // "dev" is both the first environment row and the separator anchor.
    Collections.sort(envs);
    for (String env : envs) {
      actions.put(RestClientBundle.message("rest.client.request.execute.with.environment", actionName, env),
                  new RunHttpRequestAction.RunRequestWithEnvAction(config, env, null));
    }

    // The label is built with the same message key and arguments as the loop above, so it equals
    // the map key that getSeparatorAbove compares against.
    String firstEnvAction = !envs.isEmpty() ?
                            RestClientBundle.message("rest.client.request.execute.with.environment", actionName, ContainerUtil.getFirstItem(envs)) : null;

    return Pair.create(actions, firstEnvAction);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Enabled and visible only when there is a project and the context file is an HTTP request
    // file, matching the checks in actionPerformed.
    e.getPresentation().setEnabledAndVisible(e.getData(CommonDataKeys.PSI_FILE) instanceof HttpRequestPsiFile && e.getProject() != null);
    if (Boolean.TRUE.equals(e.getData(HttpClientNotificationPanelV2Kt.HTTP_CLIENT_IS_TOOLBAR_V2))) {
      e.getPresentation().setIcon(AllIcons.Actions.RunAll);
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread; it reads only the data context and presentation.
    return ActionUpdateThread.BGT;
  }
}
