/*
 * Builds the run and debug actions offered for an HTTP request, picking one of several strategies
 * from the toolbar and debugger flags. getActionsProvider chooses a strategy, and its
 * provideActions turns a request plus environment names into a list of AnAction items. Most lists
 * come from the shared createActions helper, ordered as default environment, separator, sorted
 * named environments, then no environment. RunHttpRequestActionsGroup holds a list supplier and,
 * when invoked, shows that list as a popup and runs the chosen entry with the original event.
 * Debug entries appear only when getDebugExtensions finds execution support for the request's
 * method and scheme.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.actions.HttpClientPopups;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.common.RequestContext;
import com.intellij.httpClient.execution.common.RequestExecutionSupport;
import com.intellij.httpClient.http.request.debug.HttpRequestDebuggerUtils;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig;
import com.intellij.httpClient.http.request.run.config.HttpSingleRequestExecutionConfig;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestActionsProvider {

  @NotNull
  public static HttpRequestActionsProviderStrategy getActionsProvider() {
    // The toolbar V2 check comes first, so with both flags on the selected-environment strategy
    // wins; that strategy reads the debug flag itself.
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled()) return new ShowActionsWithSelectedEnvironmentStrategy();
    if (HttpRequestDebuggerUtils.isDebugEnabled()) return new ShowGroupedRunAndDebugActionsStrategy();
    else return new ShowFlattenRunActionsStrategy();
  }

  @Contract(" -> new")
  @NotNull
  public static HttpRequestActionsProviderStrategy getRunWithEnvActionsProvider() {
    // Both flags are false, so createActions yields one action per named environment and nothing
    // else: no default entry, no separator, no no-environment entry. An empty environment
    // collection gives an empty list.
    return new ShowFlattenRunActionsStrategy(false, false);
  }

  @Contract("_,_ -> new")
  @NotNull
  public static HttpRequestActionsProviderStrategy wrapToActionOrGroup(@NotNull HttpRequestActionsProviderStrategy strategy,
                                                                       @NotNull HttpRequestExecutorExtension extension) {
    // The result delegates to the given strategy and collapses any list longer or shorter than one
    // entry into a single group action tied to the extension's name and icon.
    return new ActionOrGroupHttpRequestActionsProviderStrategy(strategy, extension);
  }

  public interface HttpRequestActionsProviderStrategy {
    @NotNull
    List<AnAction> provideActions(@NotNull HttpRequest request, @NotNull Collection<String> envs);

    @NotNull
    String getTooltip();
  }


  private static class ActionOrGroupHttpRequestActionsProviderStrategy implements HttpRequestActionsProviderStrategy {
    private final HttpRequestActionsProviderStrategy myStrategy;
    private final HttpRequestExecutorExtension myExtension;

    ActionOrGroupHttpRequestActionsProviderStrategy(@NotNull HttpRequestActionsProviderStrategy strategy,
                                                    @NotNull HttpRequestExecutorExtension extension) {
      myStrategy = strategy;
      myExtension = extension;
    }

    @Override
    public @NotNull String getTooltip() {
      return myStrategy.getTooltip();
    }

    @Override
    public @NotNull List<AnAction> provideActions(@NotNull HttpRequest request, @NotNull Collection<String> environments) {
      List<AnAction> actions = myStrategy.provideActions(request, environments);

      // a single action is shown as is, several ones are wrapped into one group action
      if (actions.size() == 1) {
        return actions;
      }

      // The supplier returns the list already computed above, so it is not rebuilt when the group
      // is clicked. An empty list also reaches this line and becomes a group with no popup items.
      return Collections.singletonList(new RunHttpRequestActionsGroup(myExtension, () -> actions));
    }
  }

  /**
   * The no-argument constructor, used by getActionsProvider, also adds the default-environment and
   * no-environment entries around the named environments.
   */
  static final class ShowFlattenRunActionsStrategy implements HttpRequestActionsProviderStrategy {
    private final boolean myAddWithoutEnv;
    private final boolean myAddDefaultEnv;

    ShowFlattenRunActionsStrategy() {
      this(true, true);
    }

    private ShowFlattenRunActionsStrategy(boolean addWithoutEnv, boolean addDefaultEnv) {
      myAddWithoutEnv = addWithoutEnv;
      myAddDefaultEnv = addDefaultEnv;
    }

    @Override
    public @NotNull List<AnAction> provideActions(@NotNull HttpRequest request, @NotNull Collection<String> environments) {
      return createActions(request, environments, HttpRequestExecutorExtensionFactory.getRunExtension(), myAddWithoutEnv, myAddDefaultEnv);
    }

    @Override
    public @NotNull String getTooltip() {
      return RestClientBundle.message("rest.client.request.run.request.tooltip");
    }
  }

  static class ShowGroupedRunAndDebugActionsStrategy implements HttpRequestActionsProviderStrategy {
    @Override
    public @NotNull List<AnAction> provideActions(@NotNull HttpRequest request, @NotNull Collection<String> environments) {
      HttpRequestExecutorExtension runExtension = HttpRequestExecutorExtensionFactory.getRunExtension();
      // The first entry is always a plain run action, either with the default environment or
      // without one, as decided by newDefaultRunAction.
      List<AnAction> actions = new SmartList<>(newDefaultRunAction(request, environments, runExtension));

      List<HttpRequestExecutorExtension> extensions = getDebugExtensions(request);
      extensions.forEach(extension -> actions.add(newDefaultRunAction(request, environments, extension)));
      // The per-environment groups are added only when environments exist. For example, two
      // environments and one debugger give four actions: run default, debug default, run group,
      // debug group. With no environments only the two default actions remain.
      if (!environments.isEmpty()) {
        actions.add(new RunHttpRequestActionsGroup(runExtension,
                                                   () -> createActions(request, environments, runExtension, true, true)));
        extensions.forEach(extension -> actions.add(new RunHttpRequestActionsGroup(extension,
                                                                                   () -> createActions(request, environments, extension, true, true))));
      }
      return actions;
    }

    private static @NotNull AnAction newDefaultRunAction(@NotNull HttpRequest request,
                                                         @NotNull Collection<String> environments,
                                                         @Nullable HttpRequestExecutorExtension extension) {
      String envName = HttpRequestEnvironment.getDefaultEnvName(request.getProject());
      // The default-environment variant is used only when the project has a non-empty default
      // environment name and the file has at least one environment. Otherwise the request runs
      // without any environment.
      boolean hasDefaultEnv = !StringUtil.isEmpty(envName) && !environments.isEmpty();

      return hasDefaultEnv
             ? new RunHttpRequestAction.RunRequestWithDefaultEnvAction(new HttpSingleRequestExecutionConfig(request), extension)
             : new RunHttpRequestAction.RunRequestWithoutEnvAction(new HttpSingleRequestExecutionConfig(request), extension);
    }

    @Override
    public @NotNull String getTooltip() {
      return RestClientBundle.message("rest.client.request.run.debug.request.tooltip");
    }
  }

  static class ShowActionsWithSelectedEnvironmentStrategy implements HttpRequestActionsProviderStrategy {

    @Override
    public @NotNull String getTooltip() {
      if (HttpRequestDebuggerUtils.isDebugEnabled()) {
        return RestClientBundle.message("rest.client.request.run.debug.request.tooltip");
      } else {
        return RestClientBundle.message("rest.client.request.run.request.tooltip");
      }
    }

    @Override
    public @NotNull List<AnAction> provideActions(@NotNull HttpRequest request, @NotNull Collection<String> environments) {
      var config = new HttpSingleRequestExecutionConfig(request);
      var result = new ArrayList<AnAction>();

      // The environments argument is not used here. Names are re-read from the request's
      // containing file each time a group's supplier runs, so the popup reflects the environments
      // present at click time.
      Supplier<Collection<String>> environmentsProvider = () -> HttpClientEnvironmentsProvider.INSTANCE.provideEnvironments(request.getContainingFile()).asListOfNames();

      // Each extension gets one RunRequestWithEnvForFileAction paired with a group that builds the
      // full per-environment list for that extension on demand.
      result.add(new RunHttpRequestAction.RunRequestWithEnvForFileAction(request.getProject(), config, HttpRequestExecutorExtensionFactory.getRunExtension(),
          new RunHttpRequestActionsGroup(HttpRequestExecutorExtensionFactory.getRunExtension(),
              () -> createActions(request, environmentsProvider.get(), HttpRequestExecutorExtensionFactory.getRunExtension(), true, true))));

      if (HttpRequestDebuggerUtils.isDebugEnabled()) {
        for (HttpRequestExecutorExtension extension : getDebugExtensions(request)) {
          result.add(new RunHttpRequestAction.RunRequestWithEnvForFileAction(request.getProject(), config, extension,
              new RunHttpRequestActionsGroup(extension, () -> createActions(request, environmentsProvider.get(), extension, true, true))));
        }
      }

      return result;
    }
  }

  /**
   * Output order is default entry, separator, environments in natural string order, then the
   * no-environment entry. For example, envs {"prod", "dev"} with both flags true give [default,
   * separator, dev, prod, without]. Duplicate names each get their own action.
   */
  @NotNull
  private static List<AnAction> createActions(@NotNull HttpRequest request,
                                      @NotNull Collection<String> envs,
                                      @NotNull HttpRequestExecutorExtension extension,
                                      boolean addWithoutEnv,
                                      boolean addDefaultEnv) {
    // One execution config is shared by every action in the returned list.
    HttpRequestExecutionConfig config = new HttpSingleRequestExecutionConfig(request);
    var actions = new ArrayList<AnAction>();
    if (addDefaultEnv && !envs.isEmpty()) {
      actions.add(new RunHttpRequestAction.RunRequestWithDefaultEnvAction(config, extension));
    }
    // This is true only when the default entry was just added, so the separator always sits
    // between it and the named environments.
    if (!envs.isEmpty() && !actions.isEmpty()) {
      actions.add(Separator.getInstance());
    }

    // Sorting a copy leaves the caller's collection untouched. Natural string order puts uppercase
    // names before lowercase ones.
    List<String> sortedEnvs = new ArrayList<>(envs);
    //noinspection FeatureMigration
    Collections.sort(sortedEnvs);

    for (String env : sortedEnvs) {
      actions.add(new RunHttpRequestAction.RunRequestWithEnvAction(config, env, extension));
    }
    if (addWithoutEnv) {
      actions.add(new RunHttpRequestAction.RunRequestWithoutEnvAction(config, extension));
    }
    return actions;
  }

  @NotNull
  private static List<HttpRequestExecutorExtension> getDebugExtensions(@NotNull HttpRequest request) {
    // If the support lookup for this method and scheme returns null, the list is empty, so callers
    // add no debug entries. Otherwise each available debugger is mapped to its own execution
    // extension.
    if (RequestExecutionSupport.All.forContext(new RequestContext(request.getHttpMethod(), true, request.getScheme())) != null) {
      return ContainerUtil.map(HttpRequestDebuggerUtils.getAvailableDebuggerExtension(),
                               debugger -> HttpRequestExecutorExtensionFactory.getDebugExtension(debugger));
    }
    return ContainerUtil.emptyList();
  }

  /**
   * A plain AnAction rather than an action group. It builds and positions its own list popup, and
   * its text and icon come from the extension passed in.
   */
  private static final class RunHttpRequestActionsGroup extends AnAction {
    private final Supplier<List<AnAction>> myActions;

    private RunHttpRequestActionsGroup(@NotNull HttpRequestExecutorExtension extension,
                                       @NotNull Supplier<List<AnAction>> actions) {
      myActions = actions;
      Presentation presentation = getTemplatePresentation();
      presentation.setText(RestClientBundle.messagePointer("rest.client.request.execute.with.text", extension.getActionName()));
      presentation.setIcon(extension.getIcon());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      // Without a project there is nothing to resolve presentation text against, so the click does
      // nothing.
      if (project == null) return;

      // The supplier is evaluated on every click, so lazily built lists are recomputed each time.
      List<AnAction> allActions = myActions.get();
      List<PopupItem> actionNames = new ArrayList<>();
      AnAction previousAction = null;
      String actionWithSeparatorAbove = null;
      // Separators and actions without text are dropped from the popup. The text of the first real
      // item after a separator is remembered instead. For [default, separator, dev, prod, without]
      // the items are default, dev, prod and without, and "dev" is remembered. Only the last such
      // item is kept.
      for (AnAction action : allActions) {
        String text = action instanceof RunHttpRequestAction
                      ? ((RunHttpRequestAction)action).getPresentationText(project)
                      : action.getTemplateText();
        if (StringUtil.isNotEmpty(text) && !(action instanceof Separator)) {
          if (previousAction instanceof Separator) {
            actionWithSeparatorAbove = text;
          }
          actionNames.add(new PopupItem(text, action));
        }
        previousAction = action;
      }

      String title = RestClientBundle.message("rest.client.request.execute.environment.popup.header");
      // The anonymous popup step can capture only an effectively final variable, hence the copy.
      String finalActionWithSeparatorAbove = actionWithSeparatorAbove;
      BaseListPopupStep<PopupItem> popupStep = new BaseListPopupStep<>(title, actionNames) {
        @Override
        public @Nullable ListSeparator getSeparatorAbove(PopupItem value) {
          // The match is by text, so any item whose text equals the remembered one gets a
          // separator drawn above it.
          if (finalActionWithSeparatorAbove != null && finalActionWithSeparatorAbove.equals(value.myText)) {
            return new ListSeparator();
          }
          else {
            return null;
          }
        }

        @Override
        public @Nullable PopupStep<?> onChosen(PopupItem selectedValue, boolean finalChoice) {
          // doFinalStep defers the chosen action until the popup has closed, and the action
          // receives this group's original event.
          return doFinalStep(() ->
                               selectedValue.myAction.actionPerformed(e));
        }
      };
      ListPopup popup = JBPopupFactory.getInstance().createListPopup(popupStep);
      InputEvent inputEvent = e.getInputEvent();
      // A mouse click anchors the popup at the click point. Keyboard or other input falls back to
      // the helper's placement.
      if (inputEvent instanceof MouseEvent) {
        popup.show(new RelativePoint((MouseEvent)inputEvent));
      }
      else {
        HttpClientPopups.showInBestPosition(popup, project, e.getDataContext());
      }
    }

    /**
     * Pairs the shown text with its action. The popup list renders items through toString, which
     * returns that text.
     */
    private static class PopupItem {
      final String myText;
      final AnAction myAction;

      private PopupItem(String text, AnAction action) {
        myText = text;
        myAction = action;
      }

      @Override
      public String toString() {
        return myText;
      }
    }
  }
}
