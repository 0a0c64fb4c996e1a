/*
 * Builds and runs HTTP requests from a persisted run configuration, picking either every request
 * in a file or one request chosen by identifier or 1-based position. On each run, getState turns
 * the Settings into an execution config, resolves an environment against that config's file,
 * builds a variable substitutor, and returns a debug or plain run state depending on the executor.
 * checkConfiguration performs the same config and environment resolution but records the
 * environment outcome on the Settings object. Settings are persisted as XML attributes, with file
 * paths stored with system-independent separators and converted to system-dependent ones on load.
 * Cloning goes through that same XML round trip.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.configurationStore.XmlSerializer;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfigurationBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.httpClient.http.request.HttpRequestPsiFactory;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiFileIdentifiersScope;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl;
import com.intellij.httpClient.http.request.debug.DebugHttpRequestProfileState;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PathUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.httpClient.execution.RestClientBundle.message;
import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.getRequestBlocks;
import static com.intellij.httpClient.http.request.run.config.HttpRequestRunType.ALL_IN_FILE;
import static com.intellij.httpClient.http.request.run.config.HttpRequestRunType.SINGLE_REQUEST;
import static com.intellij.openapi.util.io.FileUtil.toSystemDependentName;
import static com.intellij.openapi.util.io.FileUtil.toSystemIndependentName;
import static com.intellij.openapi.util.io.FileUtilRt.getNameWithoutExtension;
import static com.intellij.openapi.util.text.StringUtil.isEmpty;
import static com.intellij.openapi.util.text.StringUtil.isNotEmpty;
import static com.intellij.openapi.vfs.VfsUtilCore.pathToUrl;

public class HttpRequestRunConfiguration extends LocatableConfigurationBase<Element> {

  private static final Logger LOG = Logger.getInstance(HttpRequestRunConfiguration.class);
  /**
   * Framework name passed to SMTRunnerConsoleProperties, which sets up the test-runner style
   * console for a run.
   */
  private static final String TEST_FRAMEWORK_NAME = "HTTP Client";

  /**
   * Joins the file name and the request label in suggestedName, for example "api | getUser" or
   * "api | #2".
   */
  public static final String FILE_AND_REQUEST_SEPARATOR = " | ";

  /**
   * Starts with defaults and is replaced on every readExternal, so it only holds values loaded
   * from the last read or set since.
   */
  private Settings mySettings = createSettings();

  public HttpRequestRunConfiguration(@NotNull Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }


  /**
   * Used by the field initializer, readExternal and clone, so each of them gets a Settings with
   * the default values before anything is applied.
   */
  @NotNull
  public Settings createSettings() {
    return new Settings();
  }

  public Settings getSettings() {
    return mySettings;
  }

  public void setSettings(Settings settings) {
    mySettings = settings;
  }

  /**
   * Returns null when there is no path or no run type. For path "/a/api.http" with SINGLE_REQUEST,
   * an empty identifier and index 2, the name is "api | #2". An identifier, when set, replaces the
   * "#index" part.
   */
  public @Nullable String suggestedName() {
    String path = mySettings.getFilePath();
    if (isNotEmpty(path)) {
      String fileName = getNameWithoutExtension(PathUtil.getFileName(path));
      HttpRequestRunType runType = mySettings.getRunType();
      if (runType != null) {
        if (runType == ALL_IN_FILE) {
          return message("http.request.run.configuration.run.all.in", fileName);
        }
        else if (runType == SINGLE_REQUEST) {
          if (isNotEmpty(mySettings.getRequestIdentifier())) {
            return fileName + FILE_AND_REQUEST_SEPARATOR + mySettings.getRequestIdentifier();
          }
          else {
            return fileName + FILE_AND_REQUEST_SEPARATOR + "#" + mySettings.getIndex();
          }
        }
      }
    }
    return null;
  }

  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new HttpRequestRunConfigurationEditor(getProject());
  }

  /**
   * The environment argument is ignored; both overloads build the state from the executor and the
   * current settings alone.
   */
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    return getState(executor);
  }

  @NotNull
  public RunProfileState getState(@NotNull Executor executor) throws ExecutionException {
    Project p = getProject();
    try {
      // The config must come first because the environment lookup below is resolved against the
      // config's context file.
      HttpRequestExecutionConfig config = createConfig(p);

      // This line resolves the environment from the current settings each time a run starts. If
      // resolution fails, this throws, and the catch below turns the failure into an
      // ExecutionException.
      HttpRequestEnvironment environment = getEnvironment(p, config.getContext());
      HttpRequestVariableSubstitutorImpl substitutor = HttpRequestVariableSubstitutorImpl.create(p, environment, HttpRequestGlobalContext.getInstance(p));

      SMTRunnerConsoleProperties properties = new SMTRunnerConsoleProperties(p, this, TEST_FRAMEWORK_NAME, executor);
      // The executor id alone decides between a debug state and a plain run state; both receive
      // the same settings, config, console properties and substitutor.
      if (executor.getId().equals(ToolWindowId.DEBUG)) {
        LOG.info("Debugging " + config.getName(substitutor));
        return new DebugHttpRequestProfileState(getProject(), getSettings(), config, properties, substitutor);
      }
      LOG.info("Executing " + config.getName(substitutor));
      return new RunHttpRequestProfileState(getProject(), getSettings(), config, properties, substitutor);
    }
    catch (RuntimeConfigurationException e) {
      // Only the message is carried over, so configuration problems show up as execution errors
      // when a run starts.
      throw new ExecutionException(e.getMessage());
    }
  }

  @NotNull
  private HttpRequestExecutionConfig createConfig(@NotNull Project project) throws RuntimeConfigurationException {
    Settings settings = getSettings();
    // A run needs either a path or inline file text; failing on both here means the lookups below
    // never see an entirely empty source.
    if (StringUtil.isEmpty(settings.getFilePath()) && settings.getFileText() == null) {
      throw new RuntimeConfigurationException(message("http.request.run.configuration.file.is.not.configured"));
    }

    // An empty or unresolvable path yields null, and the code then falls back to the inline text.
    PsiFile file = findFileByPath(project, settings.getFilePath());
    if (file == null) {
      if (settings.getFileText() == null) {
        throw new RuntimeConfigurationException(message("http.request.run.configuration.file.doesn.exists"));
      }
      // Inline text is used only when the path does not resolve; a file found on disk wins over
      // any text.
      file = HttpRequestPsiFactory.createDummyFile(project, settings.getFileText());
    }
    // Whole-file execution requires both ALL_IN_FILE and a real HTTP request PSI file. Every other
    // case, including a null run type, falls through to running a single request.
    if (file instanceof HttpRequestPsiFile && settings.getRunType() == ALL_IN_FILE) {
      return new HttpRequestFileExecutionConfig((HttpRequestPsiFile)file, settings.isShowInformationAboutRequest());
    }

    return new HttpSingleRequestExecutionConfig(findRequestInFile(file, mySettings), settings.isShowInformationAboutRequest());
  }

  @NotNull
  public static HttpRequest findRequestInFile(@NotNull PsiFile file, @NotNull Settings settings)
    throws RuntimeConfigurationException {
    // A non-empty identifier takes priority over the index. An unknown identifier fails instead of
    // falling back to the index.
    if (isNotEmpty(settings.getRequestIdentifier())) {
      HttpRequestPsiFileIdentifiersScope identifiersScope = new HttpRequestPsiFileIdentifiersScope(file);
      HttpRequest request = identifiersScope.resolveRequest(settings.getRequestIdentifier());
      if (request == null) {
        throw new RuntimeConfigurationException(
          message("http.request.run.configuration.request.doesn.exists.by.identifier", settings.getRequestIdentifier()));
      }
      return request;
    }
    HttpRequestBlock[] blocks = getRequestBlocks(file);
    int index = settings.getIndex();
    int length = blocks.length;
    // The index is 1-based. With 3 blocks, index 3 picks blocks[2], while index 0 or 4 fails. The
    // check also keeps index 1 from reaching the array when the file has no blocks.
    if (length >= index && index > 0) {
      HttpRequestBlock block = blocks[index - 1];
      return block.getRequest();
    }
    // The singular message is chosen only when the file has exactly one block. With 0 blocks and
    // index 1, the plural message reports index 1 of 0.
    String errorMessage = length == 1
                          ? message("http.request.run.configuration.request.doesn.exists", index)
                          : message("http.request.run.configuration.request.doesn.exists.many", index, length);
    throw new RuntimeConfigurationException(errorMessage);
  }

  @NotNull
  private HttpRequestEnvironment getEnvironment(@NotNull Project project, @NotNull PsiFile context) throws RuntimeConfigurationException {
    String envName = mySettings.getEnvironment();
    try {
      // A missing name and the explicit empty-name marker both mean "no environment" and resolve
      // to an empty environment, never null.
      if (isEmpty(envName) || StringUtil.equals(envName, HttpRequestEnvironment.EMPTY_NAME)) {
        return HttpRequestEnvironment.empty();
      }
      if (StringUtil.equals(envName, HttpRequestEnvironment.DEFAULT_NAME)) {
        // For the default name, when the next run is forced to use the stored default, that stored
        // default is used only if it is valid for the context file, otherwise nothing is used. In
        // the normal case the regular default lookup applies. A null from either path becomes an
        // empty environment.
        HttpRequestEnvironment environment = HttpRequestEnvironment.isNextForcedToUseStored(project)
                                             ? HttpRequestEnvironment.isStoredDefaultEnvironmentValid(project, context)
                                               ? HttpRequestEnvironment.getStoredDefault(project, context)
                                               : null
                                             : HttpRequestEnvironment.getDefault(project, context);
        return environment != null ? environment : HttpRequestEnvironment.empty();
      }
      // Any other name is looked up by name for the context file. Lookup validation failures are
      // rethrown below as configuration errors with the same message.
      return HttpRequestEnvironment.create(project, envName, context);
    }
    catch (HttpRequestValidationException e) {
      throw new RuntimeConfigurationException(e.getMessage());
    }
  }

  public void checkConfiguration() throws RuntimeConfigurationException {
    Project project = getProject();
    // Errors from createConfig propagate before the try block, so a missing file or request leaves
    // the stored environment result unchanged.
    HttpRequestExecutionConfig config = createConfig(project);
    try {
      HttpRequestEnvironment env = getEnvironment(project, config.getContext());
      // The resolved environment is stored on the settings object. getState resolves it again, so
      // the order of validation and execution does not decide which environment a run uses.
      mySettings.myEnvironmentHolder = new EnvironmentResult.Success(env);
    }
    catch (RuntimeConfigurationException e) {
      mySettings.myEnvironmentHolder = new EnvironmentResult.Error(e);
      // The error is stored before it is rethrown.
      throw e;
    }
  }

  @Nullable
  public static PsiFile findFileByPath(@NotNull Project project, @Nullable String path) {
    // Null or empty paths resolve to no file rather than failing.
    if (isEmpty(path)) return null;
    // A path that carries no protocol is turned into a file-protocol URL. A value that already has
    // a protocol is looked up unchanged.
    String url = isEmpty(VirtualFileManager.extractProtocol(path)) ? pathToUrl(path) : path;
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
    // The virtual file can exist without a PSI file, in which case the result is still null.
    return file != null
           ? PsiManager.getInstance(project).findFile(file)
           : null;
  }

  @Override
  public void readExternal(@NotNull Element element) {
    super.readExternal(element);

    // A fresh Settings ensures that attributes missing from the element keep their defaults
    // instead of old values.
    mySettings = createSettings();

    XmlSerializer.deserializeInto(element, mySettings);
    String path = mySettings.getFilePath();
    // Stored paths use "/" separators. They are converted to the platform's separators after
    // loading, and only the part after the protocol is converted.
    if (isNotEmpty(path)) mySettings.setFilePath(toSystemDependentUrl(path));
  }

  @Override
  public void writeExternal(@NotNull Element element) {
    super.writeExternal(element);

    if (mySettings != null) {
      // The conversion to system-independent form is done on a copy, so the live settings keep
      // platform separators while the XML stays portable.
      Settings settings = mySettings.clone();
      String filePath = settings.getFilePath();
      if (isNotEmpty(filePath)) settings.setFilePath(toSystemIndependentUrl(filePath));

      XmlSerializer.serializeObjectInto(settings, element);
    }
  }

  @NotNull
  private static String toSystemDependentUrl(@NotNull String filePath) {
    // With no protocol the whole string is a plain path, e.g. "dir/a.http" becomes "dir\a.http" on
    // Windows. Otherwise the protocol is kept and only the path part is converted.
    String protocol = VirtualFileManager.extractProtocol(filePath);
    if (isEmpty(protocol)) {
      return toSystemDependentName(filePath);
    }

    String path = VirtualFileManager.extractPath(filePath);
    return VirtualFileManager.constructUrl(protocol, toSystemDependentName(path));
  }

  @NotNull
  private static String toSystemIndependentUrl(@NotNull String filePath) {
    // Mirror of toSystemDependentUrl, used when writing so that the stored XML uses "/"
    // separators.
    String protocol = VirtualFileManager.extractProtocol(filePath);
    if (isEmpty(protocol)) {
      return toSystemIndependentName(filePath);
    }

    String path = VirtualFileManager.extractPath(filePath);
    return VirtualFileManager.constructUrl(protocol, toSystemIndependentName(path));
  }

  @Override
  public final RunConfiguration clone() {
    HttpRequestRunConfiguration clone = (HttpRequestRunConfiguration)super.clone();

    // The clone's settings are rebuilt from the serialized XML rather than copied, so later edits
    // to either configuration do not reach the other. Values that are not written to XML start at
    // their defaults in the clone.
    Element tmpElement = new Element("tmp");
    writeExternal(tmpElement);

    clone.mySettings = createSettings();
    clone.readExternal(tmpElement);
    return clone;
  }


  public @Nullable String getActionName() {
    // The label is the request identifier, or "#index" when none is set. A label of 20 or more
    // characters is cut to its first 20 and followed by "...", so exactly 20 characters also gets
    // the ellipsis. The presentable type is then appended.
    String name = isNotEmpty(mySettings.getRequestIdentifier()) ? mySettings.getRequestIdentifier() : "#" + mySettings.getIndex();
    if (name.length() >= 20) name = name.substring(0, 20) + "...";
    name += getPresentableType();
    return name;
  }

  public static class Settings implements HttpRequestExecutionSettings {
    /**
     * New configurations start on the default environment, which getEnvironment resolves through
     * the stored or regular default lookup.
     */
    private String myEnvironment = HttpRequestEnvironment.DEFAULT_NAME;
    private String myDebugger = null;
    private String myPathToFile = null;
    /**
     * 1-based position of the request, used only when the request identifier is empty.
     */
    private int myIndex = 1;
    private String myRequestIdentifier = "";
    /**
     * A null run type is allowed, but suggestedName then returns null and createConfig runs a
     * single request.
     */
    private HttpRequestRunType myRunType = ALL_IN_FILE;
    private String myFileText = null;
    private boolean myShowInformationAboutRequest = true;

    @Override
    @Attribute("debugger")
    public String getDebugger() {
      return myDebugger;
    }

    public void setDebugger(String debugger) {
      myDebugger = debugger;
    }

    @Attribute("environment")
    public String getEnvironment() {
      return myEnvironment;
    }

    public void setEnvironment(String environment) {
      myEnvironment = environment;
    }

    public boolean isDefaultEnvironment() {
      return StringUtil.equals(myEnvironment, HttpRequestEnvironment.DEFAULT_NAME);
    }

    public void setNoEnvironment() {
      myEnvironment = HttpRequestEnvironment.EMPTY_NAME;
    }

    @Attribute("path")
    @NlsSafe
    public String getFilePath() {
      return myPathToFile;
    }

    public void setFilePath(String pathToFile) {
      myPathToFile = pathToFile;
    }

    @Attribute("index")
    public int getIndex() {
      return myIndex;
    }

    public void setIndex(int index) {
      myIndex = index;
    }

    @Attribute("requestIdentifier")
    @NlsSafe
    public String getRequestIdentifier() {
      return myRequestIdentifier;
    }

    public void setRequestIdentifier(@NlsSafe String requestIdentifier) {
      myRequestIdentifier = requestIdentifier;
    }

    @Attribute("runType")
    @Nullable
    public HttpRequestRunType getRunType() {
      return myRunType;
    }

    public void setRunType(@Nullable HttpRequestRunType runType) {
      myRunType = runType;
    }

    @Transient
    @Nullable
    public String getFileText() {
      return myFileText;
    }

    public void setFileText(@Nullable String fileText) {
      myFileText = fileText;
    }

    @Transient
    public boolean isShowInformationAboutRequest() {
      return myShowInformationAboutRequest;
    }

    public void setShowInformationAboutRequest(boolean showInformationAboutRequest) {
      myShowInformationAboutRequest = showInformationAboutRequest;
    }

    // Result of the last environment resolution done by checkConfiguration
    private volatile EnvironmentResult myEnvironmentHolder = new EnvironmentResult.Success(HttpRequestEnvironment.empty());

    @Override
    @NotNull
    protected Settings clone() {
      // Copies the six serialized values. The file text, the information flag and the stored
      // environment result keep their defaults in the copy.
      Settings settings = new Settings();
      settings.setDebugger(this.getDebugger());
      settings.setEnvironment(this.getEnvironment());
      settings.setFilePath(this.getFilePath());
      settings.setIndex(this.getIndex());
      settings.setRequestIdentifier(this.getRequestIdentifier());
      settings.setRunType(this.getRunType());
      return settings;
    }
  }

  /**
   * Outcome of the last environment lookup made by checkConfiguration. An Error replays the stored
   * exception each time environment() is called.
   */
  private sealed interface EnvironmentResult {
    /**
     * For Success this is the record's accessor and returns the stored environment. Error
     * overrides it to throw.
     */
    HttpRequestEnvironment environment() throws RuntimeConfigurationException;

    record Success(HttpRequestEnvironment environment) implements EnvironmentResult { }

    /**
     * Holds the exact exception raised by the last failed check, so the same instance is thrown
     * again each time environment() is called.
     */
    record Error(RuntimeConfigurationException exception) implements EnvironmentResult {
      @Override
      public HttpRequestEnvironment environment() throws RuntimeConfigurationException {
        throw exception;
      }
    }
  }
}
