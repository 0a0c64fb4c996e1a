/*
 * Runs a TypeScript language service as a Node process and exchanges messages with it over
 * standard input and output. The constructor resolves where the service lives, which may be a Yarn
 * PnP package. createState then turns the compiler settings into the initial state object sent to
 * the service, and the addNodeProcessAdditionalArguments and prepareTargetRun overrides add
 * environment variables, plugin probe locations and global plugins to the launch. Incoming answers
 * of type "event" either complete a pending request, by matching request_seq against the inherited
 * myCallbacks, or go to the event consumer. sendCommand splits a TypeScriptCommandSetRequest into
 * separate sends.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.ProjectFileDirMacro;
import com.intellij.ide.macro.ProjectNameMacro;
import com.intellij.ide.macro.ProjectPathMacro;
import com.intellij.ide.macro.UnixSeparatorsMacro;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.JSCommandLineBuilder;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswerConsumer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceInitialStateObject;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptServiceStandardOutputProtocol extends JSLanguageServiceNodeStdProtocolBase {

  /**
   * Only these macros are expanded in the output directory setting; the set has no defined
   * iteration order, so the result must not depend on which macro is replaced first.
   */
  private static final Set<Macro> PROJECT_LEVEL_MACRO = ContainerUtil.newHashSet(new UnixSeparatorsMacro(),
                                                                                 new ProjectFileDirMacro()
    , new ProjectNameMacro(), new ProjectPathMacro());

  /**
   * Value of the answer type that marks an unsolicited event rather than a reply; processAnswer
   * compares against it.
   */
  public static final String EVENT_TYPE = "event";
  public static final String EVENT_PROPERTY = "event";
  /**
   * Event name that carries the sequence number of a finished request in body.request_seq.
   */
  public static final String REQUEST_COMPLETED = "requestCompleted";
  public static final String BODY = "body";
  /**
   * Holds either the given service path or, when it resolves as a Yarn PnP package, that package's
   * name.
   */
  @NotNull
  private final LocalFilePath myServiceFilePath;
  /**
   * Set only when the service path resolved to a Yarn PnP package with a package.json;
   * getWorkingDirectory uses its parent folder.
   */
  @Nullable
  private final LocalFilePath myPackageJson;
  @NotNull
  private final TypeScriptCompilerSettings mySettings;
  /**
   * Receives every event that processAsEventCompletion did not match to a pending callback.
   */
  @NotNull
  private final Consumer<? super JSLanguageServiceAnswer> myEventConsumer;

  public TypeScriptServiceStandardOutputProtocol(@NotNull Project project,
                                                 @NotNull TypeScriptCompilerSettings settings,
                                                 @NotNull Consumer<?> readyConsumer,
                                                 @NotNull Consumer<? super JSLanguageServiceAnswer> eventConsumer,
                                                 @Nullable String serviceName, @NotNull String tsServicePath) {
    super(serviceName, project, readyConsumer);

    mySettings = settings;
    myEventConsumer = eventConsumer;

    String packageJson = null;

    // The package name replaces tsServicePath only when the package.json path is also found;
    // otherwise the path is kept unchanged.
    YarnPnpNodePackage yarnPnpNodePackage = YarnPnpNodePackage.createFromText(tsServicePath);
    if (yarnPnpNodePackage != null) {
      String pkgPackageJson = yarnPnpNodePackage.getPackageJsonPath(myProject);
      if (pkgPackageJson != null) {
        packageJson = pkgPackageJson;
        tsServicePath = yarnPnpNodePackage.getName();
      }
    }

    myServiceFilePath = LocalFilePath.create(tsServicePath);
    myPackageJson = LocalFilePath.create(packageJson);
  }

  @Override
  public TypeScriptServiceInitialStateObject createState() {
    TypeScriptServiceInitialStateObject state = new TypeScriptServiceInitialStateObject();
    fillState(state);
    return state;
  }

  /**
   * Fills the paths, the session id and the settings flags first, then applies the command line
   * options, which may add projectPath, outPath, commandLineArguments and mainFilePath.
   */
  protected void fillState(TypeScriptServiceInitialStateObject state) {
    state.pluginName = "typescript";
    state.pluginPath =
      LocalFilePath.create(getFilePath(new File(TypeScriptUtil.getTypeScriptCompilerFolderFile(), "typescript/ts-plugin").getAbsolutePath()));
    state.serverFolderPath = myServiceFilePath;
    state.packageJson = myPackageJson;
    state.sessionId = String.valueOf(mySessionId);
    state.isUseSingleInferredProject = mySettings.isUseSingleInferredProject();
    state.defaultConfig = LocalFilePath.create(getDefaultConfigPath());
    setManualOptions(state);
  }

  @Nullable
  private String getDefaultConfigPath() {
    return TypeScriptLanguageServiceUtil.getDefaultConfigPath(myProject);
  }

  /**
   * Collects folders where the service looks for plugins, using a set so that a folder reached two
   * ways appears once. For a service folder /w/node_modules/typescript/lib, walking three parents
   * up adds /w; the bundled typescript folder and the guessed project directory follow.
   */
  protected LocalFilePath @NotNull [] getProbeLocations() {

    Set<LocalFilePath> pluginProbeLocations = new HashSet<>();
    File tsserverFile = new File(LocalFilePath.getPath(myServiceFilePath));
    File typescriptPackageFile = tsserverFile.getParentFile();
    File nodeModulesFile = typescriptPackageFile != null ? typescriptPackageFile.getParentFile() : null;
    File nodeModulesParentFile = nodeModulesFile != null ? nodeModulesFile.getParentFile() : null;
    if (nodeModulesParentFile != null) {
      pluginProbeLocations.add(LocalFilePath.create(nodeModulesParentFile.getPath()));
    }
    pluginProbeLocations.add(LocalFilePath.create(getFilePath(new File(TypeScriptUtil.getTypeScriptCompilerFolderFile(), "typescript").getAbsolutePath())));
    VirtualFile dir = ProjectUtil.guessProjectDir(myProject);
    if (dir != null) {
      String path = getFilePath(dir);
      if (path != null) {
        pluginProbeLocations.add(LocalFilePath.create(path));
      }
    }

    return pluginProbeLocations.toArray(new LocalFilePath[0]);
  }

  protected @NotNull List<String> getGlobalPlugins() {
    return Collections.singletonList("tsc-ide-plugin");
  }

  /**
   * Has two modes. Without deprecated manual settings, the default options are parsed and passed
   * through as is: "--strict" gives commandLineArguments ["--strict"], and blank options leave the
   * state untouched. In manual mode, output directory, output file, source map and main file flags
   * are derived from the settings.
   */
  protected void setManualOptions(@NotNull TypeScriptServiceInitialStateObject state) {

    state.hasManualParams = mySettings.useDeprecatedSettings();

    String params = mySettings.getDefaultServiceOptions();
    boolean emptyOrSpaces = StringUtil.isEmptyOrSpaces(params);
    if (emptyOrSpaces && !state.hasManualParams) {
      return;
    }

    String[] parsedParams = emptyOrSpaces ? ArrayUtilRt.EMPTY_STRING_ARRAY : ParametersList.parse(params);
    ArrayList<String> paramList = new ArrayList<>(Arrays.asList(parsedParams));

    if (!state.hasManualParams) {
      if (!paramList.isEmpty()) {
        state.commandLineArguments = ContainerUtil.map2Array(paramList, LocalFilePath.class, arg -> LocalFilePath.create(arg));
      }
      return;
    }

    String outFile = null;
    final boolean hasMainFile = hasMainFile();

    // A failure while computing the output information is logged, and pair stays null, so neither
    // --outDir nor --outFile is added.
    if (hasOutputDirectory()) {
      state.projectPath = LocalFilePath.create(getProjectPathString());
      Pair<String, String> pair = null;
      try {
        pair = getOutInformation(hasMainFile);
      }
      catch (Exception e) {
        JSLanguageServiceQueue.LOGGER.error(e.getMessage(), e);
      }
      if (pair != null) {
        outFile = pair.first;
        String outDir = pair.second;
        if (!StringUtil.isEmpty(outDir)) {
          // A single output file, or a directory still holding a "$" after macro expansion, is
          // handed over in state.outPath; only a plain directory becomes an --outDir argument.
          if (outFile != null || outDir.contains("$")) {
            state.outPath = LocalFilePath.create(pair.second);
          }
          else {
            paramList.add("--outDir");
            paramList.add(FileUtilRt.toSystemDependentName(outDir));
          }
        }
      }
    }
    // --outFile is added only when an output file was derived and the user's own parameters do not
    // contain the exact token -out.
    boolean existsCommandLineOutParam = checkExistsCommandLineOut(parsedParams);
    if (!StringUtil.isEmpty(outFile) && !existsCommandLineOutParam) {
      paramList.add("--outFile");
      paramList.add(FileUtilRt.toSystemDependentName(outFile));
    }
    if (mySettings.isGenerateSourceMap()) {
      paramList.add("--sourceMap");
    }
    if (!paramList.isEmpty()) {
      state.commandLineArguments = ContainerUtil.map2Array(paramList, LocalFilePath.class, arg -> LocalFilePath.create(arg));
    }
    if (hasMainFile) {
      state.mainFilePath = LocalFilePath.create(mySettings.getMainFilePath());
    }
  }

  /**
   * Replaces each "$NAME$" occurrence of the project-level macros with its expansion, and a null
   * expansion with an empty string. Placeholders of other macros stay in the text. The path is
   * first made system independent so the result uses '/' separators.
   */
  @NotNull
  protected String expandOutputDirectoryMacro() throws Macro.ExecutionCancelledException {
    String outWithExpandedProjectMacro = FileUtil.toSystemIndependentName(mySettings.getOutDirectory());
    DataContext context = SimpleDataContext.getProjectContext(myProject);
    for (Macro macro : PROJECT_LEVEL_MACRO) {
      // must match format '$MACRO_NAME$'
      String macroName = "$" + macro.getName() + "$";
      if (outWithExpandedProjectMacro.contains(macroName)) {
        String expand = macro.expand(context);
        if (expand == null) {
          expand = "";
        }
        outWithExpandedProjectMacro = StringUtil.replace(outWithExpandedProjectMacro, macroName, expand);
      }
    }
    return outWithExpandedProjectMacro;
  }

  /**
   * Events are first tried as request completions; only unmatched events reach the event consumer,
   * while all other answers go to the base class.
   */
  @Override
  protected void processAnswer(final @NotNull JSLanguageServiceAnswer answer, @NotNull String text) {

    if (EVENT_TYPE.equals(answer.getType())) {
      if (!processAsEventCompletion(answer)) {
        myEventConsumer.accept(answer);
      }
    }
    else {
      super.processAnswer(answer, text);
    }
  }

  /**
   * Probe paths are mapped to target paths, then joined with commas through a composite value, so
   * the list is built from paths resolved for the target rather than local ones.
   */
  @Override
  protected void prepareTargetRun(@NotNull NodeTargetRun targetRun) {
    super.prepareTargetRun(targetRun);

    var locations = getProbeLocations();
    var targetLocations = Arrays.stream(locations).map(el -> el.getPath()).map(targetRun::path).toList();
    var builder = targetRun.getCommandLineBuilder();
    if (!targetLocations.isEmpty()) {
      builder.addParameter("--pluginProbeLocations");
      builder.addParameter(TargetValue.composite(targetLocations, arg -> StringUtil.join(arg, ",")));
    }
    List<String> plugins = getGlobalPlugins();
    if (!plugins.isEmpty()) {
      builder.addParameter("--globalPlugins");
      builder.addParameter(StringUtil.join(plugins, ","));
    }
  }

  /**
   * Returns true only when the event is requestCompleted, its body is an object with a primitive
   * request_seq, and a callback is registered for that number. The callback is removed before it
   * runs, so each pending request is completed once. In every other case false lets the event go
   * to the event consumer.
   */
  private boolean processAsEventCompletion(@NotNull JSLanguageServiceAnswer answer) {
    String property = answer.getProperty(EVENT_PROPERTY);

    if (!REQUEST_COMPLETED.equals(property)) {
      return false;
    }

    JsonObject element = answer.getElement();
    JsonElement body = element.get(BODY);
    if (body != null && body.isJsonObject()) {
      JsonObject object = body.getAsJsonObject();
      JsonElement seq = object.get("request_seq");
      if (seq != null && seq.isJsonPrimitive()) {
        int intSeq = seq.getAsInt();
        JSLanguageServiceAnswerConsumer callback = myCallbacks.remove(intSeq);
        if (callback == null) {
          return false;
        }
        callback.consume(answer);
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  @Override
  protected @Nullable NodeJsInterpreter getInterpreter() {
    return TypeScriptLanguageServiceUtil.getNodeInterpreter(myProject);
  }

  /**
   * Plain commands go to the base class. A set holding one nested request is sent as that request
   * with the caller's consumer unchanged. Larger sets are sent one by one in the map's insertion
   * order, and the call returns the collection of ids returned by those sends.
   */
  @Override
  public final @NotNull Object sendCommand(@NotNull JSLanguageServiceCommand command, @NotNull JSLanguageServiceObject data,
                                           @Nullable JSLanguageServiceAnswerConsumer resultConsumer) throws Exception {
    if (!(data instanceof TypeScriptCommandSetRequest)) {
      return super.sendCommand(command, data, resultConsumer);
    }

    LinkedHashMap<JSLanguageServiceObject, JSLanguageServiceCommand> requests = ((TypeScriptCommandSetRequest)data).nestedRequests;
    if (requests.size() == 1) {
      JSLanguageServiceObject item = ContainerUtil.getFirstItem(requests.keySet());
      JSLanguageServiceCommand serviceCommand = requests.get(item);
      assert item != null;
      return super.sendCommand(serviceCommand, item, resultConsumer);
    }

    // forwards only the answer to the last of the nested requests
    JSLanguageServiceAnswerConsumer mergedConsumer =
      resultConsumer == null ? null : new JSLanguageServiceAnswerConsumer() {
        // Starts at the number of nested requests; with three requests the first two answers are
        // dropped and the third to arrive is forwarded.
        final AtomicInteger requestsCount = new AtomicInteger(requests.size());

        @Override
        public void consume(JSLanguageServiceAnswer message) {
          if (requestsCount.decrementAndGet() == 0) {
            resultConsumer.consume(message);
          }
        }
      };

    Collection<Object> ids = new ArrayList<>();

    try {
      // The lambda cannot throw checked exceptions, so an IOException travels inside
      // IORuntimeException and is rethrown below as the original IOException; other failures are
      // wrapped in a plain RuntimeException.
      requests.forEach((nestedObject, nestedCommand) -> {
        try {
          ids.add(super.sendCommand(nestedCommand, nestedObject, mergedConsumer));
        }
        catch (IOException e) {
          throw new IORuntimeException(e);
        }
        catch (Exception e) {
          throw new RuntimeException(e.getMessage(), e);
        }
      });
    }
    catch (IORuntimeException e) {
      throw e.getCause();
    }
    return ids;
  }

  /**
   * Target-run variant of the launch setup. With trace logging, TSS_LOG points the service at a
   * verbose log file named .log plus the session id in the project base path, mapped to the
   * target's path. For a non-local interpreter the initial state is built under a read action so
   * the paths it references can be registered for upload.
   */
  @Override
  protected void addNodeProcessAdditionalArguments(@NotNull NodeTargetRun targetRun) {
    super.addNodeProcessAdditionalArguments(targetRun);
    TargetedCommandLineBuilder commandLineBuilder = targetRun.getCommandLineBuilder();

    if (JSLanguageServiceQueue.LOGGER.isTraceEnabled()) {
      var path = targetRun.path(myProject.getBasePath()+"/.log" + mySessionId);
      commandLineBuilder.addEnvironmentVariable("TSS_LOG", TargetValue.map(path, arg -> "-level verbose -file \""+arg+"\""));
    }
    commandLineBuilder.addEnvironmentVariable("TS_TSLINT_ENABLE_WORKSPACE_LIBRARY_EXECUTION", Boolean.TRUE.toString());
    if (myServiceName != null) {
      JSLanguageServiceUtil.addNodeProcessArgumentsFromRegistry(commandLineBuilder, myServiceName,
                                                                () -> Registry.stringValue("typescript.service.node.arguments"));
    }
    JSLanguageServiceUtil.addNodePathFromRegistry(commandLineBuilder,
                                                  () -> Registry.stringValue("typescript.service.node.path"));
    if (!(targetRun.getInterpreter() instanceof NodeJsLocalInterpreter)) {
      registerUploadVolumes(targetRun, ReadAction.compute(() -> createState()));
    }
  }

  /**
   * Registers each path from the state with the target run: server folder, optional project path,
   * default config and package.json, and the folder containing the plugin. serverFolderPath and
   * pluginPath are read without null checks.
   */
  private static void registerUploadVolumes(@NotNull NodeTargetRun targetRun, @NotNull TypeScriptServiceInitialStateObject initialState) {
    targetRun.path(initialState.serverFolderPath.getPath());
    if (initialState.projectPath != null) targetRun.path(initialState.projectPath.getPath());
    if (initialState.defaultConfig != null) targetRun.path(initialState.defaultConfig.getPath());
    if (initialState.packageJson != null) targetRun.path(initialState.packageJson.getPath());
    targetRun.path(PathUtil.getParentPath(initialState.pluginPath.getPath()));
  }

  /**
   * Local command line variant. TSS_LOG is set only when debug logging is on: "-level verbose"
   * under trace, otherwise an empty value.
   */
  @Override
  protected void addNodeProcessAdditionalArguments(@NotNull JSCommandLineBuilder commandLine) {
    super.addNodeProcessAdditionalArguments(commandLine);
    if (JSLanguageServiceQueue.LOGGER.isDebugEnabled()) {
      commandLine.setEnvironment("TSS_LOG", JSLanguageServiceQueue.LOGGER.isTraceEnabled() ? "-level verbose" : "");
    }
    commandLine.setEnvironment("TS_TSLINT_ENABLE_WORKSPACE_LIBRARY_EXECUTION", Boolean.TRUE.toString());
    if (myServiceName != null) {
      JSLanguageServiceUtil.addNodeProcessArgumentsFromRegistry(commandLine, myServiceName,
                                                                () -> Registry.stringValue("typescript.service.node.arguments"));
    }
    JSLanguageServiceUtil.addNodePathFromRegistry(commandLine,
                                                  () -> Registry.stringValue("typescript.service.node.path"));
  }

  /**
   * Requires both the flag and a non-empty path; setManualOptions relies on this before reading
   * getMainFilePath.
   */
  protected boolean hasMainFile() {
    return mySettings.useMainFile() && !StringUtil.isEmpty(mySettings.getMainFilePath());
  }

  protected boolean hasOutputDirectory() {
    return mySettings.isHasOutDirectory() && !StringUtil.isEmpty(mySettings.getOutDirectory());
  }

  /**
   * With a main file, a name whose last dot is after the last '/' is treated as a file.
   * "out/app.js" gives file "app.js" and directory "out"; "app.js" gives file "app.js" and no
   * directory. "out.d/x" and ".hidden" stay directories because their dot comes before the slash
   * or at index 0. Without a main file the whole value is always the directory.
   */
  @NotNull
  protected Pair<String, String> getOutInformation(boolean hasMainFile) throws Macro.ExecutionCancelledException {
    String outFile = null;
    String outWithExpandedProjectMacro = expandOutputDirectoryMacro();
    // check if out directory is file, and if so, set it as config 'outFile'
    // instead of 'outDir'
    if (hasMainFile) {
      int indexOfDot = outWithExpandedProjectMacro.lastIndexOf('.');
      if (indexOfDot > 0) {
        int indexOfSeparator = outWithExpandedProjectMacro.lastIndexOf('/');
        if (indexOfDot > indexOfSeparator) {
          // check for slashes as java implementation processes '/' only
          if (indexOfSeparator >= 0) {
            outFile = VfsUtil.extractFileName(outWithExpandedProjectMacro);
            outWithExpandedProjectMacro = VfsUtil.getParentDir(outWithExpandedProjectMacro);
          }
          else {
            outFile = outWithExpandedProjectMacro;
            outWithExpandedProjectMacro = null;
          }
        }
      }
    }
    // An empty or null directory becomes a null second element, which setManualOptions skips.
    if (!StringUtil.isEmpty(outWithExpandedProjectMacro)) {
      String path = FileUtil.toSystemDependentName(outWithExpandedProjectMacro);
      return Pair.create(outFile, path);
    }
    return Pair.create(outFile, null);
  }

  @NotNull
  protected String getProjectPathString() {
    String path = myProject.getBasePath();
    return FileUtil.toSystemDependentName(StringUtil.notNullize(path));
  }

  /**
   * Matches only the exact token "-out" among the parsed parameters.
   */
  protected boolean checkExistsCommandLineOut(String[] parse) {
    for (String s : parse) {
      if ("-out".equals(s)) {
        return true;
      }
    }
    return false;
  }

  /**
   * For a Yarn PnP service the process starts in the package.json folder; otherwise the base
   * class's directory is used.
   */
  @Override
  protected String getWorkingDirectory() {
    if (myPackageJson != null) {
      return PathUtil.getParentPath(myPackageJson.getPath());
    }
    return super.getWorkingDirectory();
  }

  /**
   * When the stored service path parses as a Yarn PnP package, the default options are extended to
   * require that package.
   */
  @Override
  protected @NotNull NodeCommandLineConfigurator.Options getNodeCommandLineConfiguratorOptions(@NotNull Project project) {
    YarnPnpNodePackage yarnPackage = YarnPnpNodePackage.createFromText(myServiceFilePath.getPath());
    if (yarnPackage != null) {
      NodeCommandLineConfigurator.Options options = NodeCommandLineConfigurator.defaultOptions(project)
                                                      .withRequiredNodePackage(yarnPackage);
      return options;
    }
    return super.getNodeCommandLineConfiguratorOptions(project);
  }

  /**
   * Overrides with an empty body, so the base class's dispose is not invoked.
   */
  @Override
  public void dispose() {

  }

  /**
   * Unchecked carrier for an IOException thrown inside a lambda. getCause is narrowed to
   * IOException so sendCommand can rethrow the original checked exception without a cast.
   */
  private static class IORuntimeException extends RuntimeException {
    IORuntimeException(IOException cause) {
      super(cause);
    }

    @Override
    public synchronized IOException getCause() {
      return (IOException)super.getCause();
    }
  }
}
