/*
 * Turns a request execution config into a generated run configuration and starts it.
 * actionPerformed takes the environment from the subclass and passes it to run. run builds the
 * configuration, reports a failed check in a balloon, and otherwise executes it with the
 * extension's executor. createConfiguration fills in the settings: the file as a path or as text,
 * one request or the whole file, the environment and the debugger. The four subclasses differ
 * mainly in how they pick the environment, and the last one may open an environment chooser
 * instead of running.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestNameSupport;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunType;
import com.intellij.httpClient.http.request.run.config.HttpSingleRequestExecutionConfig;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the requests of an execution config through a run configuration of the HTTP request type,
 * with the executor of its extension. The subclasses differ in the environment they run with.
 */
public abstract class RunHttpRequestAction extends AnAction implements DumbAware {
  /**
   * Gives each run its file, its requests and the flag for printing request information.
   */
  protected final HttpRequestExecutionConfig myConfig;
  /**
   * Supplies the executor, the debugger id, the icon and the action name used by every run of this
   * action.
   */
  protected final HttpRequestExecutorExtension myExtension;

  protected RunHttpRequestAction(@NotNull HttpRequestExecutionConfig config,
                                 @Nullable HttpRequestExecutorExtension extension,
                                 @Nullable @NlsActions.ActionDescription String description) {
    myConfig = config;
    // A null extension means a plain run.
    myExtension = extension != null ? extension : HttpRequestExecutorExtensionFactory.getRunExtension();
    // Set on the template presentation, so each presentation made from this action starts with
    // this description and icon.
    getTemplatePresentation().setDescription(description);
    getTemplatePresentation().setIcon(myExtension.getIcon());
  }

  /** The environment to run with: null for none, {@link HttpRequestEnvironment#DEFAULT_NAME} for the project's default. */
  protected abstract @Nullable String getEnvironment(@NotNull Project project);

  public @NotNull @NlsActions.ActionText String getPresentationText(@NotNull Project project) {
    // The environment may be null here, meaning no environment; the config builds the text from it
    // and the extension's action name.
    return myConfig.getActionDescription(myExtension.getActionName(), getEnvironment(project));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // Without a project there is nothing to run, so the action does nothing.
    if (project == null) return;
    run(project, getEnvironment(project));
  }

  protected void run(@NotNull Project project, @Nullable String environment) {
    HttpRequestRunConfiguration configuration = createConfiguration(project, environment);
    try {
      // The check resolves the environment, so a bad one is reported before the run starts.
      configuration.checkConfiguration();
    }
    catch (RuntimeConfigurationException ex) {
      // The failed check is shown with the configuration's name, and nothing runs.
      HttpRequestNotifications.showErrorBalloon(project, configuration.getName(), ex.getMessage());
      return;
    }
    // A fresh configuration is built on every run, so changes to the file or the selected
    // environment are always picked up.
    ExecutionEnvironment executionEnvironment = ExecutionEnvironmentBuilder.create(project, myExtension.getExecutor(), configuration).build();
    ProgramRunnerUtil.executeConfiguration(executionEnvironment, false, true);
  }

  private @NotNull HttpRequestRunConfiguration createConfiguration(@NotNull Project project, @Nullable String environment) {
    // The first factory of the HTTP request configuration type is taken and cast; its template
    // supplies the defaults that the settings below override.
    HttpRequestRunConfigurationType.Factory factory =
      (HttpRequestRunConfigurationType.Factory)HttpRequestRunConfigurationType.getInstance().getConfigurationFactories()[0];
    HttpRequestRunConfiguration configuration = factory.createTemplateConfiguration(project);
    HttpRequestRunConfiguration.Settings settings = configuration.getSettings();
    PsiFile file = myConfig.getContext();
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile != null) {
      // A file inside a jar archive is stored as its URL, which names both the archive and the
      // entry; any other file is stored as its path.
      settings.setFilePath(virtualFile.getFileSystem().getProtocol().equals(JarFileSystem.PROTOCOL) ? virtualFile.getUrl() : virtualFile.getPath());
    }
    else {
      // With no virtual file, the file's text goes into the settings instead of a path.
      settings.setFileText(file.getText());
    }
    List<HttpRequest> requests = myConfig.getRequests();
    // Single-request mode applies only to a single-request config holding exactly one request; any
    // other config, even one with one request, runs the whole file.
    if (myConfig instanceof HttpSingleRequestExecutionConfig && requests.size() == 1) {
      HttpRequest request = requests.get(0);
      settings.setRunType(HttpRequestRunType.SINGLE_REQUEST);
      // The request is recorded both by its unique name and by its 1-based position among the
      // file's request blocks.
      settings.setRequestIdentifier(HttpRequestNameSupport.getUniqueName(request));
      HttpRequestBlock[] blocks = HttpRequestPsiUtils.getRequestBlocks(file);
      // The position is 1-based: a request in the third block gives 3. With no matching block no
      // index is set, and since the loop does not stop at a match, a later match would overwrite
      // an earlier one.
      for (int i = 0; i < blocks.length; i++) {
        if (blocks[i].getRequest() == request) settings.setIndex(i + 1);
      }
    }
    else {
      settings.setRunType(HttpRequestRunType.ALL_IN_FILE);
    }
    // Null turns into setNoEnvironment; any other name, including the default name, is stored as
    // given.
    if (environment == null) {
      settings.setNoEnvironment();
    }
    else {
      settings.setEnvironment(environment);
    }
    // Null for a plain run, and a debugger id for a debug run.
    settings.setDebugger(myExtension.getDebugger());
    settings.setShowInformationAboutRequest(myConfig.isShowInformationAboutRequest());
    // suggestedName reads the settings filled in above, so naming has to come last.
    configuration.setName(configuration.suggestedName());
    configuration.setGeneratedName();
    return configuration;
  }

  public static final class RunRequestWithEnvAction extends RunHttpRequestAction {
    /**
     * Fixed at construction; the project is not consulted.
     */
    private final String myEnvironment;

    public RunRequestWithEnvAction(@NotNull HttpRequestExecutionConfig config,
                                   @NotNull String environment,
                                   @Nullable HttpRequestExecutorExtension extension) {
      super(config, extension, null);
      myEnvironment = environment;
    }

    @Override
    protected @Nullable String getEnvironment(@NotNull Project project) {
      return myEnvironment;
    }
  }

  public static final class RunRequestWithoutEnvAction extends RunHttpRequestAction {
    public RunRequestWithoutEnvAction(@NotNull HttpRequestExecutionConfig config, @Nullable HttpRequestExecutorExtension extension) {
      // Delegates with no description.
      this(config, extension, null);
    }

    public RunRequestWithoutEnvAction(@NotNull HttpRequestExecutionConfig config,
                                      @Nullable HttpRequestExecutorExtension extension,
                                      @Nullable @NlsActions.ActionDescription String description) {
      super(config, extension, description);
    }

    @Override
    protected @Nullable String getEnvironment(@NotNull Project project) {
      // Null makes createConfiguration call setNoEnvironment.
      return null;
    }
  }

  public static final class RunRequestWithDefaultEnvAction extends RunHttpRequestAction {
    public RunRequestWithDefaultEnvAction(@NotNull HttpRequestExecutionConfig config, @Nullable HttpRequestExecutorExtension extension) {
      super(config, extension, null);
    }

    @Override
    protected @Nullable String getEnvironment(@NotNull Project project) {
      // The default name is passed on unchanged; the configuration check resolves it to the
      // project's default.
      return HttpRequestEnvironment.DEFAULT_NAME;
    }

    @Override
    public @NotNull String getPresentationText(@NotNull Project project) {
      // Unlike the other actions, the text comes from a bundle message that names the default
      // environment, not from the config's description.
      return RestClientBundle.message("rest.client.request.execute.with.default.environment", myExtension.getActionName());
    }
  }

  /**
   * Runs with the environment selected for the request's file; where that selection asks to choose
   * before each run, the group of environment actions is shown instead.
   */
  public static final class RunRequestWithEnvForFileAction extends RunHttpRequestAction {
    /**
     * actionPerformed runs with this project, not the event's project.
     */
    private final Project myProject;
    private final AnAction myChooseEnvironmentAction;

    public RunRequestWithEnvForFileAction(@NotNull Project project,
                                          @NotNull HttpRequestExecutionConfig config,
                                          @Nullable HttpRequestExecutorExtension extension,
                                          @NotNull AnAction chooseEnvironmentAction) {
      super(config, extension, null);
      myProject = project;
      myChooseEnvironmentAction = chooseEnvironmentAction;
    }

    @Override
    protected @Nullable String getEnvironment(@NotNull Project project) {
      // Selections are kept per virtual file, so a file without one runs with no environment.
      VirtualFile file = myConfig.getContext().getVirtualFile();
      return file != null ? HttpClientSelectedEnvironments.getInstance(project).get(file) : null;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      String environment = getEnvironment(myProject);
      // When the selection asks to choose before running, the chooser action gets the same event,
      // and this action starts nothing itself.
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(environment)) {
        myChooseEnvironmentAction.actionPerformed(e);
      }
      else {
        run(myProject, environment);
      }
    }
  }
}
