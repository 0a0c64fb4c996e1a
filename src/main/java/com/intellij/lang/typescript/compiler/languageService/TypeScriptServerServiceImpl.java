/*
 * Connects a project to an external TypeScript language-service process and turns its JSON answers
 * into editor features: completion entries, highlighting errors, fixes, navigation decisions and
 * compile-on-save results. createLanguageServiceQueue builds the protocol, a TypeScriptServerState
 * and the queue, then the initialized callback sends the first setup commands. Most later calls
 * fetch that queue and its shared state first and stop early when either is missing or invalid.
 * Highlighting and completion push current file contents through update before asking for
 * diagnostics or completions. File changes reach compilation by being queued as Update objects in
 * the server state, each of which ends in compileFile.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache;
import com.intellij.lang.javascript.config.graph.JSImportGraph;
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.inspections.JSInspectionSuppressor;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.linter.JSLinterExecutionSuppressor;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.service.JSAnnotationErrorsFilter;
import com.intellij.lang.javascript.service.JSAsyncLanguageServiceBase;
import com.intellij.lang.javascript.service.JSFileHighlightingInfo;
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder;
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommandProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceCommandProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor;
import com.intellij.lang.javascript.service.JSLanguageServiceFileCommandCache;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer;
import com.intellij.lang.javascript.service.JSLanguageServiceToolWindowInfoReporter;
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.TypeScriptLanguageServiceAnnotatorCheckerProvider;
import com.intellij.lang.typescript.compiler.TypeScriptService;
import com.intellij.lang.typescript.compiler.TypeScriptToolWindowProvider;
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptLanguageServiceFixSet;
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptSuppressByCommentFix;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.CompletionDetailsRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.GetCodeFixesRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.ProjectInfoRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.ProjectInfoRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SemanticDiagnosticsSyncRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SetCompilerOptionsForInferredProjectsArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SetCompilerOptionsForInferredProjectsRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.StatusCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SuggestionDiagnosticsSyncRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SyntacticDiagnosticsSyncRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseEditorCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileFileArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionsCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionsRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileWithConfigArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetProjectErrCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenExternalProjectRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadFileCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadProjectsCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.EmitResult;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.StatusResponseBody;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptProjectInfoResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptStatusResponse;
import com.intellij.lang.typescript.compiler.ui.TypeScriptServerServiceSettings;
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsFactory;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.serviceContainer.NonInjectable;
import com.intellij.util.ThreeState;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.text.SemVer;
import com.intellij.util.ui.update.Update;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Service for one project. It reads settings from mySettings on each call rather than caching
 * their values, so changes to compile-on-save, the main file or project-error display take effect
 * on the next request without a restart.
 */
public class TypeScriptServerServiceImpl extends TypeScriptCompilerService {
  /**
   * JSON member names read from service answers. "body" holds the payload of every response. The
   * two file-list fields are read from compile answers, and "diagnostics" from the stored config
   * diagnostics in appendGlobalErrors.
   */
  public static final String BODY_FIELD = "body";
  public static final String GENERATED_FILES_FIELD = "generatedFiles";
  public static final String PROCESSED_FILES_FIELD = "processedFiles";
  public static final String DIAGNOSTICS_FIELD = "diagnostics";

  /**
   * Compiler settings object fetched once in the constructor.
   */
  @NotNull
  protected final TypeScriptCompilerSettings mySettings;
  /**
   * Command cache created for this service and passed to every fix set that getServiceFixes
   * builds, so those fix sets share one cache.
   */
  @NotNull
  private final JSLanguageServiceFileCommandCache myQuickFixCache;
  /**
   * Project message bus. It is signalled after the ready message is handled and after the tool
   * window is initialized.
   */
  @NotNull
  private final TypeScriptMessageBus myMessageBus;
  /**
   * Predicate behind isAcceptable, built once in the constructor. It decides which files are sent
   * to the service in update contexts and initial open commands.
   */
  @NotNull
  private final Condition<VirtualFile> myFileFilter;

  @Override
  public boolean showStatusBar() {
    // The status bar shows only after the service has been created, even if settings enable it.
    return isServiceCreated();
  }

  @Override
  public @Nullable SemVer getServiceVersion() {
    // Null until a queue exists and is valid, and also before the ready message has set a version.
    TypeScriptServerState state = getServerStateIfStarted();
    return state != null ? state.getServerVersion() : null;
  }

  /**
   * Accepts a non-TypeScript file only if its type is one of the JavaScript file types and the
   * config preferred for direct inclusion has allowJs set. A .js file with no config, or a config
   * without allowJs, is rejected. Protected so subclasses can widen the rule.
   */
  protected boolean isAcceptableNonTsFile(@NotNull Project project, @NotNull TypeScriptConfigService service, @NotNull VirtualFile virtualFile) {
    FileType type = virtualFile.getFileType();
    if (!DialectDetector.JAVASCRIPT_FILE_TYPES.contains(type)) {
      return false;
    }
    TypeScriptConfig config = service.getDirectIncludePreferableConfig(virtualFile);
    return config != null && config.allowJs();
  }

  public TypeScriptServerServiceImpl(@NotNull Project project) {
    // Public constructor used by the service container, with the default console id "Console".
    this(project, "Console");
  }

  /**
   * Constructor for subclasses that need another console id. NonInjectable keeps the service
   * container from choosing this overload.
   */
  @NonInjectable
  protected TypeScriptServerServiceImpl(@NotNull Project project, @NotNull String consoleId) {
    super(project, consoleId);
    mySettings = TypeScriptCompilerSettings.getSettings(project);
    myQuickFixCache = new JSLanguageServiceFileCommandCache(this);
    myMessageBus = TypeScriptMessageBus.get(project);

    // Config service fetched once and captured by the filter lambda below.
    final TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    // Checks run from cheapest to most expensive. Invalid files are rejected at once and
    // acceptable TypeScript files are accepted at once. Only other files need the config lookup,
    // which runs under a read action and is skipped, with a false result, while the project is in
    // dumb mode.
    myFileFilter = virtualFile -> {
      if (!TypeScriptLanguageServiceUtil.IS_VALID_FILE_FOR_SERVICE.value(virtualFile)) {
        return false;
      }
      if (TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(virtualFile)) {
        return true;
      }
      // Wrapped in a read action because the filter can be called from code that does not hold the
      // read lock.
      return ReadAction.compute(() -> {
        if (DumbService.isDumb(project)) {
          return false;
        }

        return isAcceptableNonTsFile(project, service, virtualFile);
      });
    };

    // Listener registered with this service as its disposable parent, so it goes away with the
    // service. On any config change it forgets that the config's project was compiled, so the next
    // non-explicit compileFile in it compiles the whole project again.
    TypeScriptConfigService.Provider.get(project).addConfigListener(config -> {
      final TypeScriptServerState state = getServerStateIfStarted();
      // Nothing to clear before a valid queue and state exist.
      if (state == null) return;

      state.clearCompiledProject(config.getPath());
      final VirtualFile defaultConfig = state.getDefaultConfig();
      // Inferred-project options are re-sent only when the changed config is the state's default
      // config.
      if (defaultConfig == null || !defaultConfig.equals(config)) return;

      // The Update identity is the default config file, and it is queued in the server state
      // rather than run inline. The options are sent later under a read action.
      final Update update = new Update(defaultConfig) {
        @Override
        public void run() {
          // getProcessIfCreated does not start a process. If the queue is gone by then,
          // getServerState returns null and the send becomes a no-op.
          ReadAction.run(() -> sendSetCompilerOptionsForInferredProjects(getProcessIfCreated()));
        }
      };
      state.addUpdate(update);
    }, this);
  }

  @Override
  public void sendCleanCommandToCompiler(@NotNull TypeScriptServiceCommandClean command) {
    // Guard so that a clean request never starts the service only to reset it.
    if (!isServiceCreated()) {
      return;
    }
    JSLanguageServiceQueue process = getProcess();
    if (process != null) {
      String compilerId = command.getCompilerId();
      // An empty compiler id reloads every project. Otherwise the id is used as a path and only
      // that project file is reloaded, for example "/p/tsconfig.json".
      if (StringUtil.isEmpty(compilerId)) {
        sendCommand(new TypeScriptReloadProjectsCommand());
      } else {
        TypeScriptFileWithConfigArgs args = new TypeScriptFileWithConfigArgs();
        args.projectFileName = LocalFilePath.create(compilerId);
        sendCommand(new TypeScriptReloadProjectsCommand(args));
      }
      // Queue caches are reset after the reload command is queued, so later cached commands such
      // as diagnostics are recomputed.
      process.resetCaches();
    }
  }

  @Override
  protected void processVfsChangesForFiles(@NotNull Collection<UpdateFileInfo> updates) {
    // Disabled when the project is default or disposed, or when the service setting is off.
    if (!isEnabled()) {
      return;
    }
    // With recompile-on-changes, every changed file is offered for compilation. The de-duplicating
    // set keeps each file once.
    if (isReCompileOnChanges()) {
      addToCompileQueueWithUpdate(updates.stream().map(UpdateFileInfo::getFile).collect(Collectors.toSet()));
    }
    TypeScriptServerState serverState = getServerStateIfStarted();
    // Changes are recorded only once a valid state exists. Before that, nothing about them is
    // kept.
    if (serverState != null) {
      // Each change goes into the state's content-changed queue. setUpdateForVfsChangedFiles later
      // turns the state's changed files into reload commands before a compile.
      updates.forEach(update -> {
        serverState.addFileToContentChangedQueue(update);
      });
    }
  }

  private void addToCompileQueueWithUpdate(@NotNull Collection<VirtualFile> files) {
    // The implementation asserts read access, so callers in callbacks or VFS listeners reach it
    // through this read action.
    ReadAction.run(() -> addToCompileQueueWithUpdateImpl(files));
  }

  private void addToCompileQueueWithUpdateImpl(@NotNull Collection<VirtualFile> files) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // Settings are checked again here because this also runs from asynchronous answer callbacks,
    // after the settings may have changed.
    if (!isReCompileOnChanges() || !isEnabled()) {
      return;
    }

    final List<String> fileNames = getFileNamesForCompilation(files);
    // Files filtered out by getFileNamesForCompilation produce no update and no compile tasks.
    if (fileNames.isEmpty()) return;
    TypeScriptServerState serverState = getServerStateIfStarted();
    if (serverState != null) {
      // Every TypeScriptCompileUpdater equals every other, so all these updates share one
      // identity. The second argument is the update's priority. When it runs, it pushes current
      // document contents to the service through update.
      serverState.addUpdate(new Update(new TypeScriptCompileUpdater(), 10) {
        @Override
        public void run() {
          if (isServiceCreated()) {
            // A null context file means no extra JSON files are added for resolveJsonModule; only
            // isAcceptable decides.
            JSLanguageServiceUpdateContext context = ReadAction.compute(() -> createUpdateContext(null));
            update(context);
          }
        }
      });
    }
    // Compile tasks are queued even when no state exists yet. queueCompileTask then finds no state
    // and adds nothing.
    addToCompileQueue(fileNames);
  }

  @Override
  protected @Nullable TypeScriptLanguageServiceQueueImpl getProcess() {
    // Casts the base queue. The queue built by createLanguageServiceQueue in this class is
    // TypeScriptLanguageServiceQueueImpl.
    return (TypeScriptLanguageServiceQueueImpl)super.getProcess();
  }

  @TestOnly
  public void ensureProcessStarted() {
    // Tests call this for its side effect of creating the queue, if it can be created.
    getProcess();
  }

  private @NotNull List<String> getFileNamesForCompilation(@NotNull Collection<VirtualFile> files) {
    GlobalSearchScope scope = getScope();
    return ContainerUtil.mapNotNull(files, file -> {
      // Drops files that are not local, are invalid, are outside the compile scope, or carry the
      // queue's GENERATED_FILE_MARKER. mapNotNull also drops files whose normalized path is null.
      if (!file.isInLocalFileSystem() || !file.isValid() || !scope.accept(file) ||
          null != file.getUserData(JSLanguageServiceQueue.GENERATED_FILE_MARKER)) {
        return null;
      }
      return TypeScriptCompilerConfigUtil.normalizeNameAndPath(file);
    });
  }

  @Override
  public CompletableFuture<List<CompletionEntry>> getCompletionItems(@NotNull VirtualFile virtualFile,
                                                                     @NotNull Document document,
                                                                     int offset,
                                                                     @NotNull CompletionParameters parameters) {
    // Must run under the read lock because it builds an update context and reads the document.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    JSLanguageServiceQueue process = getProcess();
    // Returns null instead of a future when no queue can be obtained.
    if (process == null) return null;

    JSLanguageServiceUpdateContext context = createUpdateContext(virtualFile);
    TypeScriptCompletionsRequestArgs args = new TypeScriptCompletionsRequestArgs();
    TypeScriptLanguageServiceUtil.fillFilePosition(args, virtualFile, document, offset);
    JSLanguageServiceSimpleCommand completionCommand = createCompletionCommand(args);
    // The update is issued before the completion command on the same queue, so the service has the
    // current document text when it computes completions at the offset.
    update(context);
    JSLanguageServiceCommandProcessor<List<CompletionEntry>> completionProcessor = createCompletionProcessor();
    return process.execute(completionCommand, completionProcessor);
  }

  /**
   * Default answer parser shared by plain and detailed completion. A missing response or body
   * gives an empty list. Any parse exception is logged and also gives an empty list, so a bad
   * answer never fails the future.
   */
  private final @NotNull JSLanguageServiceCommandProcessor<List<CompletionEntry>> myCompletionDefaultProcessor = (object, answer) -> {
    JsonObject element = answer.getElement();
    try {
      final TypeScriptCompletionResponse response = getGson().fromJson(element, TypeScriptCompletionResponse.class);
      if (response == null || response.body == null) {
        return ContainerUtil.emptyList();
      }
      return ContainerUtil.map(response.body, TypeScriptServerServiceCompletionEntry::new);
    }
    catch (Exception e) {
      JSLanguageServiceQueue.LOGGER.error(e.getMessage(), e);
      return ContainerUtil.emptyList();
    }
  };

  @Override
  public @Nullable CompletableFuture<List<CompletionEntry>> getDetailedCompletionItems(@NotNull VirtualFile virtualFile,
                                                                                       @NotNull List<? extends CompletionEntry> items,
                                                                                       @NotNull Document document,
                                                                                       int positionInFileOffset) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    JSLanguageServiceQueue process = getProcess();
    if (process == null) {
      return null;
    }
    // Asks for details of the given entries by name only. Unlike getCompletionItems, it sends no
    // file update first, so it relies on the update made for the initial completion.
    CompletionDetailsRequest request = new CompletionDetailsRequest(ContainerUtil.map(items, CompletionEntry::getName));
    TypeScriptLanguageServiceUtil.fillFilePosition(request.arguments, virtualFile, document, positionInFileOffset);
    // Uses the same processor as plain completion, so subclasses that override
    // createCompletionProcessor change both paths.
    JSLanguageServiceCommandProcessor<List<CompletionEntry>> completionProcessor = createCompletionProcessor();
    return process.execute(request, completionProcessor);
  }

  @Override
  public @Nullable TypeScriptServerServiceSettings getServiceSettings() {
    // This implementation exposes no settings object. Subclasses may return one.
    return null;
  }

  @Override
  public boolean isDisabledByContext(@NotNull VirtualFile context) {
    // Ignores the file argument. Only the project-wide enabled check decides.
    return !TypeScriptLanguageServiceUtil.isServiceEnabled(myProject);
  }

  @Override
  public @NotNull @Nls String getStatusText() {
    final TypeScriptServerState started = getServerStateIfStarted();
    if (started == null) {
      // Before a state exists, the bundle's simple language name is shown. After that, the status
      // text comes from the state.
      return JavaScriptBundle.message("typescript.language.simple.name");
    }
    return started.getStatus();
  }

  /**
   * Overridable so subclasses can parse completion answers another way.
   */
  protected @NotNull JSLanguageServiceCommandProcessor<List<CompletionEntry>> createCompletionProcessor() {
    return myCompletionDefaultProcessor;
  }

  /**
   * Overridable so subclasses can send a different completion command with the same arguments.
   */
  protected @NotNull JSLanguageServiceSimpleCommand createCompletionCommand(@NotNull TypeScriptCompletionsRequestArgs args) {
    return new TypeScriptCompletionsCommand(args);
  }

  @Override
  public @Nullable CompletableFuture<Boolean> update(@NotNull JSLanguageServiceUpdateContext context) {
    // Same path as highlighting and completion but with no change callback.
    return updateImpl(context, null);
  }

  @Override
  public @Nullable CompletableFuture<JSLanguageServiceResultContainer> compileFile(@NotNull VirtualFile file, boolean explicit) {
    TypeScriptLanguageServiceQueueImpl process = getProcess();
    // Returns null when no valid queue exists, and for every file rejected below.
    if (process == null || !checkState(process)) return null;
    TypeScriptServerState state = process.getServerState();

    final String path = file.getPath();
    // Declaration files (.d.ts) are never compiled on their own.
    if (TypeScriptUtil.isDefinitionFile(path)) {
      return null;
    }

    if (!TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file)) {
      return null;
    }
    final TypeScriptConfig config = ReadAction.compute(() -> TypeScriptConfigService.Provider.get(myProject).getPreferableConfig(file));
    // Skips only when the config sets compileOnSave explicitly and it is false. A config without
    // the option does not block, and an explicit compile ignores the option.
    if (config != null && !explicit && config.hasExplicitCompileOnSave() && !config.compileOnSave()) {
      return null;
    }
    // Pending content changes are sent as reload commands before the compile command, on the same
    // queue.
    setUpdateForVfsChangedFiles(process);

    if (!explicit && config != null) {
      String projectName = config.getConfigFile().getPath();
      // The first non-explicit compile in a config's project compiles the whole project instead of
      // the file. compileProject marks the project as compiled, so later saves compile single
      // files until the config changes.
      if (!state.isProjectCompiled(projectName)) {
        return compileProject(config.getConfigFile());
      }
    }
    TypeScriptCompileFileArgs args = new TypeScriptCompileFileArgs();
    // Explicit compiles ask for a rich, forced response. Saves ask for neither.
    args.richResponse = explicit;
    args.forced = explicit;
    args.file = LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(file));
    // Without a config, no project file name is sent.
    args.projectFileName = config != null ? LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(config.getConfigFile())) : null;
    // May add content-root and source-root paths for out-directory macros.
    setMacroParamsIfNeeded(args, file);
    TypeScriptCompileCommand command = new TypeScriptCompileCommand(args);
    return process.execute(command, createCompileResultProcessor());
  }

  /**
   * Sends one non-blocking reload command per changed file, with no answer handler. An empty set
   * sends nothing.
   */
  private static void setUpdateForVfsChangedFiles(@NotNull TypeScriptLanguageServiceQueueImpl process) {
    TypeScriptServerState state = process.getServerState();
    Set<VirtualFile> files = state.getChangedContentFiles();
    if (files.isEmpty()) return;
    files.forEach(file -> process.executeNoBlocking(new TypeScriptReloadFileCommand(file), null));
  }

  @Override
  public @Nullable CompletableFuture<JSLanguageServiceResultContainer> compileProject(@NotNull VirtualFile config) {
    TypeScriptLanguageServiceQueueImpl process = getProcess();
    if (process == null || !checkState(process)) {
      return null;
    }

    TypeScriptServerState state = process.getServerState();
    // Marked as compiled before the compile starts, so concurrent saves in the same project take
    // the single-file path.
    state.setProjectCompiled(config.getPath());
    setUpdateForVfsChangedFiles(process);
    // Status is asked first because its answer decides between one project-wide compile and
    // compiling each file.
    StatusCommand command = new StatusCommand();
    CompletableFuture<TypeScriptStatusResponse> future = process.execute(command, (object, answer) -> {
      Gson gson = JSLanguageServiceUtil.getGson(this);
      return gson.fromJson(answer.getElement(), TypeScriptStatusResponse.class);
    });
    if (future == null) {
      return null;
    }
    return future.thenCompose(response -> {
      // A null status answer ends in a null container, not an exception.
      if (response == null) return CompletableFuture.completedFuture(null);

      StatusResponseBody body = response.body;
      // With compileOverride, one forced rich compile is sent with only the project file name, and
      // its answer is the result.
      if (body != null && body.compileOverride) {
        TypeScriptCompileFileArgs args = new TypeScriptCompileFileArgs();
        args.richResponse = true;
        args.forced = true;
        args.projectFileName = LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(config));
        return process.execute(new TypeScriptCompileCommand(args), createCompileResultProcessor());
      }

      // The import graph of the parsed config is read under a read action. A config that cannot be
      // parsed yields no futures, and sequenceFuture then completes with an empty list.
      List<CompletableFuture<JSLanguageServiceResultContainer>> list = ReadAction.compute(() -> {
        final TypeScriptConfig tsConfig = TypeScriptConfigService.Provider.parseConfigFile(myProject, config);
        if (tsConfig == null) {
          return ContainerUtil.emptyList();
        }
        JSConfigGraphCache service = JSConfigGraphCache.getService(myProject);
        JSImportGraph graph = service.getGraph(tsConfig);

        // Each graph node is compiled explicitly, so compile-on-save and the compiled-project
        // check are bypassed. Nodes rejected by compileFile return null and are dropped.
        return StreamEx.of(graph.getNodes()).map(node -> compileFile(node, true)).nonNull().toImmutableList();
      });
      // The per-file containers are merged into one container once all the futures have completed.
      return sequenceFuture(list).thenApply(results -> JSLanguageServiceResultContainer.compose(results));
    });
  }

  public static @NotNull <R> CompletableFuture<List<R>> sequenceFuture(@NotNull List<CompletableFuture<R>> futures) {
    // Waits for all futures through allOf, then collects each value in the input order. By the
    // time this lambda runs, every future is done, so get() does not block. Null results are
    // dropped; for example, results A, null and B give [A, B].
    return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(v ->
                                                                                          futures.stream().map(completed -> {
                                                                                            try {
                                                                                              return completed.get();
                                                                                            }
                                                                                            catch (InterruptedException | ExecutionException e) {
                                                                                              throw new RuntimeException(e);
                                                                                            }
                                                                                          }).filter(Objects::nonNull).collect(Collectors.toList())
    );
  }

  /**
   * Either argument may be null and is then left out of the request. needFileNameList asks the
   * service to include the project's file list.
   */
  public @Nullable CompletableFuture<@Nullable TypeScriptProjectInfoResponse> getProjectInfo(@Nullable VirtualFile config, @Nullable VirtualFile file) {
    TypeScriptLanguageServiceQueueImpl process = getProcess();
    // Returns null when no valid queue exists.
    if (process == null || !checkState(process)) return null;
    ProjectInfoRequestArgs args = new ProjectInfoRequestArgs();
    args.file = file != null ? LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(file)) : null;
    args.projectFileName = config != null ? LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(config)) : null;
    args.needFileNameList = true;
    ProjectInfoRequest request = new ProjectInfoRequest(args);
    return sendCommand(request, (object, answer) -> {
      Gson gson = JSLanguageServiceUtil.getGson(this);
      return gson.fromJson(answer.getElement(), TypeScriptProjectInfoResponse.class);
    });
  }

  @Override
  public void closeLastEditor(@NotNull VirtualFile file) {
    // Closing is skipped for projects that fail checkProject and when the service was never
    // created, so closing a tab never starts the process.
    if (!TypeScriptLanguageServiceUtil.checkProject(myProject)) {
      return;
    }

    if (!isServiceCreated()) {
      return;
    }

    // When the service is disabled, unit tests may still send open and close commands if
    // ALLOW_OPEN_CLOSE_COMMANDS is set.
    if (isDisabledByContext(file) &&
        (!ApplicationManager.getApplication().isUnitTestMode() || !TypeScriptLanguageServiceUtil.ALLOW_OPEN_CLOSE_COMMANDS)) {
      return;
    }

    // With the main-file setting, the main file is never closed. getInitialOpenCommands opens it
    // first when the main-file context is active.
    if (mySettings.useMainFile()) {
      VirtualFile mainFile = getMainFile();
      if (file.equals(mainFile)) {
        return;
      }
    }
    String path = TypeScriptCompilerConfigUtil.normalizeNameAndPath(file);
    TypeScriptFileObject arguments = new TypeScriptFileObject();
    TypeScriptCloseEditorCommand command = new TypeScriptCloseEditorCommand(arguments, file);
    arguments.file = LocalFilePath.create(path);
    sendCommand(command);
  }

  @Override
  public @NotNull Collection<? extends IntentionAction> getServiceFixes(@NotNull PsiFile file,
                                                                        PsiElement element,
                                                                        @NotNull JSAnnotationError result) {
    // Only errors produced by this service can have service fixes. Any other annotation gets none.
    if (!(result instanceof TypeScriptLanguageServiceAnnotationResult)) {
      return ContainerUtil.emptyList();
    }

    TypeScriptLanguageServiceAnnotationResult typescriptResult = (TypeScriptLanguageServiceAnnotationResult)result;
    int code = typescriptResult.getErrorCode();
    // Code -1 means the error has no numeric code, so there is nothing to look up.
    if (code == -1) {
      return ContainerUtil.emptyList();
    }
    TypeScriptLanguageServiceQueueImpl process = getProcess();
    // The fixable codes arrive in sendUpdateCodeFixesState. Until a queue exists this set is
    // empty, so every compiler error gets only the suppress action.
    Set<String> tsCompilerCodesErrorCodes = process == null
                                            ? Collections.emptySet()
                                            : process.getServerState().myErrorCodeFixes;
    final boolean isSuggestion = "suggestion".equals(result.getCategory());
    final boolean isTSCompilerError = isTSCompilerError(typescriptResult);
    // && binds tighter than ||. A compiler error whose code is not known to be fixable, or any
    // error in a file without a virtual file, gets only the suppress action, and a suggestion gets
    // nothing. Errors whose source is "tslint" skip the code check.
    if (!tsCompilerCodesErrorCodes.contains(String.valueOf(code)) && isTSCompilerError || file.getVirtualFile() == null) {
      return isSuggestion ? ContainerUtil.emptyList() : ContainerUtil.createMaybeSingletonList(getSuppressAction(element));
    }
    // For example, with code 2304 present in the fixable set, the fix set's actions are returned,
    // and a suppress action is added after them for a non-suggestion compiler error.
    final TypeScriptLanguageServiceFixSet set = createFixSet(file, myQuickFixCache, typescriptResult);
    ArrayList<IntentionAction> resultActions = new ArrayList<>(set.getFixes());
    if (!isSuggestion && isTSCompilerError) {
      TypeScriptSuppressByCommentFix suppressByCommentFix = getSuppressAction(element);
      if (suppressByCommentFix != null) {
        resultActions.add(suppressByCommentFix);
      }
    }
    return resultActions;
  }

  /**
   * Overridable so subclasses can build fix sets with their own last argument, which is null here.
   */
  protected @NotNull TypeScriptLanguageServiceFixSet createFixSet(@NotNull PsiFile file,
                                                                  @NotNull JSLanguageServiceFileCommandCache cache,
                                                                  @NotNull TypeScriptLanguageServiceAnnotationResult typescriptResult) {
    return new TypeScriptLanguageServiceFixSet(file.getProject(), cache, file.getVirtualFile(), typescriptResult, null);
  }

  private static boolean isTSCompilerError(@NotNull TypeScriptLanguageServiceAnnotationResult error) {
    // Any source other than "tslint" counts as a compiler error, including a null source.
    return !StringUtil.equals(error.getSource(), "tslint");
  }

  /**
   * The suppression holder class depends on where the element sits. A null element gives null,
   * which createMaybeSingletonList turns into an empty list.
   */
  public @Nullable TypeScriptSuppressByCommentFix getSuppressAction(@Nullable PsiElement element) {
    if (element != null) {
      Class<? extends JSSuppressionHolder> aClass = JSInspectionSuppressor.getHolderClass(element);
      return new TypeScriptSuppressByCommentFix(aClass);
    }
    return null;
  }

  @Override
  public void openEditor(@NotNull VirtualFile file) {
    // Same guards as closeLastEditor, so opening a file also never starts the service.
    if (!TypeScriptLanguageServiceUtil.checkProject(myProject)) {
      return;
    }

    if (!isServiceCreated()) {
      return;
    }

    if (isDisabledByContext(file) &&
        (!ApplicationManager.getApplication().isUnitTestMode() || !TypeScriptLanguageServiceUtil.ALLOW_OPEN_CLOSE_COMMANDS)) {
      return;
    }

    // Null when the file has no document, and then nothing is sent.
    TypeScriptOpenEditorCommand command = createOpenEditorCommand(file);
    if (command == null) {
      return;
    }

    final TypeScriptLanguageServiceQueueImpl process = getProcess();
    if (process == null) {
      return;
    }

    // Sent without blocking. Once the service answers, the file is offered for compilation, which
    // only goes ahead with recompile-on-changes enabled.
    process.executeNoBlocking(command, null, s -> addToCompileQueueWithUpdate(Collections.singletonList(file)));
  }

  @Override
  public boolean checkCanUseService() {
    // Unusable once the process is known not to start. Otherwise it stays usable with
    // recompile-on-changes, or while the failure count is below the alive-check count. For
    // example, 3 failures with a limit of 3 and recompile off gives false.
    return (getCanStartProcessState() != ThreeState.NO) &&
           (mySettings.isRecompileOnChanges() ||
            myFailCount.get() < getAliveCheckCount());
  }

  @Override
  public @Nullable CompletableFuture<List<JSAnnotationError>> highlight(@NotNull PsiFile file) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // When saveChangedConfigs returns true, this pass does no highlighting and returns null.
    if (TypeScriptLanguageServiceUtil.saveChangedConfigs(file)) {
      return null;
    }
    // The context covers all acceptable files, plus imported JSON files when resolveJsonModule is
    // on for this file's config.
    JSLanguageServiceUpdateContext context = createUpdateContext(file.getVirtualFile());
    return updateFilesAndGetErrors(file, new JSFileHighlightingInfo(file.getVirtualFile(), context));
  }

  @Override
  public boolean canHighlight(@NotNull PsiFile file) {
    // Only TypeScript or JavaScript dialects qualify. Other files and files with no detected
    // dialect are rejected first.
    DialectOptionHolder dialect = DialectDetector.dialectOfElement(file);
    if (dialect == null || (!dialect.isTypeScript && !dialect.isJavaScript())) {
      return false;
    }
    VirtualFile context = file.getVirtualFile();
    // LightVirtualFile for example
    if (context == null) {
      return false;
    }

    // Then come the project-wide enable check and the annotator provider check. TypeScript passes
    // after those. JavaScript also needs a config with allowJs.
    if (isDisabledByContext(context)) {
      return false;
    }
    if (!checkAnnotationProvider(file)) {
      return false;
    }
    if (dialect.isTypeScript) {
      return true;
    }
    final TypeScriptConfig configForPsiFile = TypeScriptConfigUtil.getConfigForPsiFile(file);
    return configForPsiFile != null && configForPsiFile.allowJs();
  }

  protected boolean checkAnnotationProvider(@NotNull PsiFile file) {
    // Highlights only when the file's checker provider is the language-service one, not another
    // TypeScript checker.
    TypeScriptAnnotatorCheckerProvider provider = TypeScriptAnnotatorCheckerProvider.getCheckerProvider(file);
    return provider instanceof TypeScriptLanguageServiceAnnotatorCheckerProvider;
  }

  @Override
  public boolean isAcceptable(@NotNull VirtualFile file) {
    return myFileFilter.value(file);
  }

  @Override
  protected @Nullable JSLanguageServiceQueue createLanguageServiceQueue() {
    // Records whether a Node interpreter exists as the can-start state. A missing interpreter
    // returns null, and an error is shown only when that state changed.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    NodeJsInterpreter interpreter = TypeScriptLanguageServiceUtil.getNodeInterpreter(myProject);
    boolean hasInterpreter = interpreter != null;
    ThreeState prevValue = getCanStartProcessState();
    setCanStartProcessState(ThreeState.fromBoolean(hasInterpreter));
    if (!hasInterpreter) {
      showInterpreterError(prevValue);
      return null;
    }

    // The ref lets the ready consumer, created before the queue exists, reach the queue later. It
    // is filled before the initializer runs.
    final Ref<TypeScriptLanguageServiceQueueImpl> serviceRef = Ref.create();
    Consumer<JsonObject> readyConsumer = createReadyConsumer(serviceRef);
    // A null protocol means no queue can be built.
    JSLanguageServiceProtocol protocol = createProtocol(readyConsumer, getServicePath());
    if (protocol == null) {
      return null;
    }

    // The tool-window reporter is marked active only while no failures have been counted. Without
    // a tool window manager the default reporter is used.
    final boolean setActive = myFailCount.get() == 0;
    final JSAsyncLanguageServiceBase.JSLanguageServiceInfoReporter errorReporter = myToolWindowManager != null ? new JSLanguageServiceToolWindowInfoReporter(myProject, getProcessName(), myToolWindowManager,
                                                                                                                    setActive): myDefaultReporter;
    // The callback, and with it the list of initial open commands, is built here under the read
    // lock, before the process is created.
    final Consumer<JSLanguageServiceQueue> initializer = getInitializedCallback();
    TypeScriptLanguageServiceQueueImpl service = null;
    TypeScriptServerState state = null;

    try {
      String tsServicePath = getServicePath();
      ProgressManager.checkCanceled();
      // A suppressed service path gives null, with no state or queue created.
      if (JSLinterExecutionSuppressor.executionIsSuppressed(tsServicePath)) {
        return null;
      }
      // createLSCache is called twice, so the state and the queue each get their own cache
      // instance.
      state = createLanguageServiceState(protocol, errorReporter, createLSCache(), tsServicePath);
      service = new TypeScriptLanguageServiceQueueImpl(myProject, protocol, myProcessConnector, errorReporter, createLSCache(), state);
      serviceRef.set(service);
      // Sends the initial setup commands right after creation. The queue is logged by its hash
      // code for tracing.
      initializer.accept(service);
      JSLanguageServiceQueue.LOGGER.trace("New service queue was created and initialized: " + service.hashCode());
      return service;
    } catch (Error | RuntimeException error) {
      if (service != null) {
        Disposer.dispose(service);
      }else if (state != null) {
        Disposer.dispose(state);
      }
      throw error;
    }
  }

  protected @NotNull TypeScriptServerState createLanguageServiceState(@NotNull JSLanguageServiceProtocol protocol,
                                                                      @NotNull JSAsyncLanguageServiceBase.JSLanguageServiceInfoReporter reporter,
                                                                      @NotNull TypeScriptLanguageServiceCache cacheData,
                                                                      @NotNull String servicePath) {

    // Error filter given to the state. Empty lists pass through without a read-access check.
    // Otherwise the path is resolved to a valid PSI file and postprocessErrors is applied. An
    // unknown path or invalid file keeps the errors unchanged.
    JSAnnotationErrorsFilter filter = (path, errors) -> {
      if (errors.isEmpty()) {
        return errors;
      }
      ApplicationManager.getApplication().assertReadAccessAllowed();
      VirtualFile vFile = LocalFileSystem.getInstance().findFileByPath(path);
      if (vFile != null) {
        PsiFile psiFile = PsiManager.getInstance(myProject).findFile(vFile);
        if (psiFile != null && psiFile.isValid()) {
          return postprocessErrors(psiFile, errors);
        }
      }
      return errors;
    };
    return new TypeScriptServerState(myProject, cacheData, protocol, reporter, filter, servicePath);
  }

  protected @NotNull TypeScriptLanguageServiceCache createLSCache() {
    // Overridable so subclasses can supply their own cache. It is called once for the state and
    // once for the queue.
    return new TypeScriptLanguageServiceCache(myProject);
  }

  private @NotNull String getServicePath() {
    // Works out the service directory and refreshes it on each call. It is called again for the
    // info stored from the ready message.
    return TypeScriptServiceDirectoryWatcher.getService(myProject).calcServiceDirectoryAndRefresh();
  }

  private @NotNull Consumer<JsonObject> createReadyConsumer(@NotNull Ref<TypeScriptLanguageServiceQueueImpl> serviceRef) {
    // Handles the service's ready message. A message without "message" is logged as an error and
    // ignored. The version is normalized before the queue check. A null or invalid queue, for
    // example one replaced by a restart, is left untouched.
    return ready -> {
      try {
        JsonObject message = ready.getAsJsonObject("message");
        if (message == null) {
          JSLanguageServiceQueue.LOGGER.error("No ready message");
          return;
        }
        final TypeScriptLanguageServiceQueueImpl queue = serviceRef.get();

        JsonPrimitive version = message.getAsJsonPrimitive("version");
        @NlsSafe String versionAsString = TypeScriptLanguageServiceUtil.getNormalizedVersionString(version.getAsString());
        if (queue == null || !queue.isValid()) {
          return;
        }
        TypeScriptServerState state = queue.getServerState();
        state.setProcessName(getProcessName());
        // The server version is set even when the normalized string is null. Language-service
        // info, with path, version and locale, is stored only for a non-null version.
        state.setServerVersion(versionAsString);
        if (versionAsString != null) {
          String servicePath = ReadAction.compute(() -> getServicePath());
          state.setLanguageServiceInfo(new LanguageServiceInfo(servicePath, versionAsString, getLocale()));
        }
        myMessageBus.changed();
      }
      catch (Exception e) {
        JSLanguageServiceQueue.LOGGER.error(e.getMessage(), e);
      }
    };
  }

  private @Nullable String  getLocale() {
    // Reads the locale from the default service options. For example, "--locale de --strict" gives
    // "de". Blank options, or "--locale" as the last token, give null.
    String paramsStr = mySettings.getDefaultServiceOptions();
    if (StringUtil.isEmptyOrSpaces(paramsStr)) {
      return null;
    }

    List<String> params = ParametersListUtil.parse(paramsStr);
    int indexOfLocale = params.indexOf("--locale");

    // Requires a value token after the flag, so the index must be below size minus one.
    if (0 <= indexOfLocale && indexOfLocale < params.size() - 1) {
      return params.get(indexOfLocale + 1);
    }

    return null;
  }

  protected @Nullable JSLanguageServiceProtocol createProtocol(@NotNull Consumer<?> readyConsumer, @NotNull String tsServicePath) {
    // Standard-output protocol named "typescript". It receives the ready consumer and an event
    // consumer that forwards events to the state.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    return new TypeScriptServiceStandardOutputProtocol(myProject, mySettings, readyConsumer, createEventConsumer(),
                                                       "typescript", tsServicePath);
  }

  protected @NotNull Consumer<JSLanguageServiceAnswer> createEventConsumer() {
    // Events that arrive before a valid state exists are dropped.
    return answer -> {
      final TypeScriptServerState serverState = getServerStateIfStarted();
      if (serverState == null) return;
      serverState.processEvent(answer);
    };
  }

  @Override
  protected @Nullable JSLanguageServiceToolWindowManager createToolWindow(Project project) {
    // No tool window in unit-test mode, so reporting falls back to the default reporter.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return null;
    }
    return TypeScriptToolWindowProvider.getToolWindow(project);
  }

  @Override
  protected void initToolWindow() {
    super.initToolWindow();
    // Signals the message bus after the base initialization.
    myMessageBus.changed();
  }

  @Override
  protected boolean needInitToolWindow() {
    // The tool window is initialized only when the service is enabled.
    return isEnabled();
  }

  protected @NotNull Consumer<JSLanguageServiceQueue> getInitializedCallback() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // The open commands are computed now, under the read lock. The returned callback sends, in
    // order: fixable codes, the init file open and close, inferred-project options, the
    // default-options project, then the file opens.
    final Map<JSLanguageServiceSimpleCommand, Consumer<JSLanguageServiceObject>> commands = getInitialOpenCommands();
    return service -> ReadAction.run(() -> {
      sendUpdateCodeFixesState(service);
      sendOpenFakeFile(service);
      sendSetCompilerOptionsForInferredProjects(service);
      sendDefaultOptionProject(service);
      sendInitialOpenState(service, commands);
    });
  }

  private static void sendOpenFakeFile(@NotNull JSLanguageServiceQueue service) {
    // Opens and then closes init.ts from the compiler folder, both without blocking and with empty
    // answer handlers.
    File file = new File(TypeScriptUtil.getTypeScriptCompilerFolderFile(), "typescript/init.ts");
    TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs> open = new TypeScriptCommandWithArguments<>(
      "open",
      new TypeScriptFileWithConfigArgs(file.getAbsolutePath())
    );
    TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs> close = new TypeScriptCommandWithArguments<>(
      "close",
      new TypeScriptFileWithConfigArgs(file.getAbsolutePath())
    );
    service.executeNoBlocking(open, answer -> {});
    service.executeNoBlocking(close, answer -> {});
  }

  private static void sendUpdateCodeFixesState(@NotNull JSLanguageServiceQueue service) {
    // Asks which error codes have fixes and stores them in the state. Array elements that are
    // primitives become their string form; for example, [2304, 2552] gives {"2304", "2552"}.
    // Non-primitives become "". Non-queue implementations get nothing.
    final GetCodeFixesRequest fixes = new GetCodeFixesRequest();
    if (service instanceof TypeScriptLanguageServiceQueueImpl) {
      final TypeScriptServerState state = ((TypeScriptLanguageServiceQueueImpl)service).getServerState();
      service.executeNoBlocking(fixes, object -> {
        JSLanguageServiceAnswer answer = (JSLanguageServiceAnswer)object;
        final JsonObject nested = answer.getElement();
        final JsonElement body = nested.get(BODY_FIELD);
        // An answer without an array body leaves the stored codes unchanged.
        if (body != null && body.isJsonArray()) {
          JsonArray array = body.getAsJsonArray();
          Set<String> result = StreamEx.of(array.iterator()).map(element -> {
            if (element.isJsonPrimitive()) {
              return element.getAsString();
            }
            return "";
          }).toSet();
          state.setErrorCodes(result);
        }
      });
    }
  }

  private static void sendInitialOpenState(@NotNull JSLanguageServiceQueue service,
                                           @NotNull Map<JSLanguageServiceSimpleCommand, Consumer<JSLanguageServiceObject>> initialCommands) {
    JSLanguageServiceQueue.LOGGER.trace("Send initial state for " + service.hashCode());
    // Each command's consumer runs after the service answers it. HashMap iteration order is
    // unspecified, so files open in no set order.
    initialCommands.forEach((command, consumer) -> service.executeNoBlocking(command, null, object -> consumer.accept(object)));
  }

  protected @NotNull Map<JSLanguageServiceSimpleCommand, Consumer<JSLanguageServiceObject>> getInitialOpenCommands() {
    // The main file comes first when the main-file context is active, followed by opened files
    // that pass isAcceptable. With neither, nothing is sent.
    List<VirtualFile> toProcess = new ArrayList<>();
    VirtualFile mainFile = isMainFileContext() ? getMainFile() : null;
    if (mainFile != null) {
      toProcess.add(mainFile);
    }
    toProcess.addAll(JSHighlightingInfoBuilder.getFilteredOpenedFiles(myProject, file -> {
      return isAcceptable(file);
    }).keySet());
    if (toProcess.isEmpty()) {
      return Collections.emptyMap();
    }
    HashMap<JSLanguageServiceSimpleCommand, Consumer<JSLanguageServiceObject>> commandsToConsumers = new HashMap<>();
    for (VirtualFile vFile : toProcess) {
      // Files without a document are skipped.
      TypeScriptOpenEditorCommand command = createOpenEditorCommand(vFile);
      if (command == null) {
        continue;
      }
      // After the open is answered, the file's highlighting is restarted, unless the file or
      // project is gone by then.
      Consumer<JSLanguageServiceObject> consumer = s -> {
        ReadAction.run(() -> {
          if (!vFile.isValid() || myProject.isDisposed()) return;
          PsiFile file = PsiManager.getInstance(myProject).findFile(vFile);
          if (file != null) {
            DaemonCodeAnalyzer.getInstance(myProject).restart(file);
          }
        });
      };
      commandsToConsumers.put(command, consumer);
    }
    return commandsToConsumers;
  }

  private boolean isEnabled() {
    // The same gate is rechecked inside asynchronous callbacks, since the project can be disposed
    // while an answer is pending.
    return !myProject.isDefault() && !myProject.isDisposed() && mySettings.useService();
  }

  @Override
  public @Nullable TypeScriptLanguageServiceQueueImpl getProcessIfCreated() {
    // Never starts a process. It only returns the current queue, if there is one.
    return (TypeScriptLanguageServiceQueueImpl)super.getProcessIfCreated();
  }

  public @Nullable TypeScriptServerState getServerStateIfStarted() {
    // Null until a valid queue exists.
    TypeScriptLanguageServiceQueueImpl process = getProcessIfCreated();
    return getServerState(process);
  }

  @Contract("null->null")
  private static TypeScriptServerState getServerState(@Nullable JSLanguageServiceQueue process) {
    // A state is returned only for a TypeScript queue that is still valid.
    return process instanceof TypeScriptLanguageServiceQueueImpl && checkState(process)
           ? ((TypeScriptLanguageServiceQueueImpl)process).getServerState() : null;
  }

  @Override
  public void flushCommandQueue() {
    // Flushes the state's pending updates. Before a state exists it does nothing.
    TypeScriptServerState serverState = getServerStateIfStarted();
    if (serverState != null) {
      serverState.flushQueue();
    }
  }

  @TestOnly
  public void flushQueues() {
    flushCommandQueue();
  }

  protected @Nullable TypeScriptOpenEditorCommand createOpenEditorCommand(@NotNull VirtualFile file) {
    // Read lock needed for document access. Files without a document give null. The project file
    // name is left null.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    FileDocumentManager instance = FileDocumentManager.getInstance();
    Document document = instance.getDocument(file);
    if (document == null) {
      return null;
    }
    return createOpenCommand(file, instance, document, null);
  }

  protected @NotNull TypeScriptOpenEditorCommand createOpenCommand(@NotNull VirtualFile file,
                                                                   @NotNull FileDocumentManager instance,
                                                                   @NotNull Document document,
                                                                   @Nullable String projectFileName) {
    // Text is only present for unsaved documents. For saved ones the metrics come from the
    // document and no text is sent.
    CharSequence contentToSend = getPreprocessedDocumentText(file, instance, document);
    long contentLength;
    int lastLineStartOffset;
    int lineCount;
    if (contentToSend == null) {
      lineCount = document.getLineCount();
      // Zero lines gives offset 0. Otherwise it is the start of the last document line.
      lastLineStartOffset = lineCount == 0 ? 0 : document.getLineStartOffset(lineCount - 1);
      contentLength = document.getTextLength();
    } else {
      // For example, "a\nb" gives 2 lines, a last-line start of 2 and a length of 3.
      lineCount = getLineCountForText(contentToSend);
      lastLineStartOffset = getLastLineStartOffsetFromText(contentToSend, lineCount);
      contentLength = contentToSend.length();
    }
    // Timestamp -1. A zero length sends "" rather than null, so an empty unsaved document is sent
    // as empty text.
    return createOpenCommand(file, -1, contentLength, lineCount, lastLineStartOffset, contentLength == 0 ? "" : contentToSend, projectFileName);
  }

  private void sendDefaultOptionProject(@Nullable JSLanguageServiceQueue queue) {
    // Opens the default-options config as an external project. With no such config, or no
    // normalized name for it, nothing is sent. Highlighting restarts when the service answers.
    VirtualFile config = TypeScriptLanguageServiceUtil.getDefaultOptionsConfig(myProject);
    if (config == null) return;

    String name = JSLanguageServiceUtil.normalizeNameAndPath(config);
    if (name == null) return;

    TypeScriptOpenExternalProjectRequest request = new TypeScriptOpenExternalProjectRequest(name);
    queue.executeNoBlocking(request, answer -> {
      DaemonCodeAnalyzer.getInstance(myProject).restart();
    });
  }

  private void sendSetCompilerOptionsForInferredProjects(@Nullable JSLanguageServiceQueue queue) {
    // Requires a valid state for this queue. Without a default config and without parsed default
    // options, nothing is sent.
    TypeScriptServerState state = getServerState(queue);
    if (state == null) {
      return;
    }
    VirtualFile config = state.getDefaultConfig();
    Map<String, Object> parsedOptions = TypeScriptLanguageServiceUtil.getDefaultOptions(myProject);

    if (config == null && parsedOptions.isEmpty()) return;

    SetCompilerOptionsForInferredProjectsArgs args = new SetCompilerOptionsForInferredProjectsArgs();

    final TypeScriptConfigService service = TypeScriptConfigService.Provider.get(myProject);
    final TypeScriptConfig tsConfig = service.parseConfigFile(config);
    // Starts from the config's compiler options with path options resolved. With no parsed config,
    // it starts from an empty map.
    Map<String, Object> options = new HashMap<>(tsConfig != null ? expandUrls(tsConfig) : Collections.emptyMap());
    SetCompilerOptionsForInferredProjectsRequest request = new SetCompilerOptionsForInferredProjectsRequest(args);
    // args.options points at the same map, so the putAll below is still part of the request.
    // Parsed default options override config keys; for example, a config target es5 and a parsed
    // target es2017 send es2017.
    args.options = options;
    options.putAll(parsedOptions);
    // Highlighting restarts after the service answers.
    queue.executeNoBlocking(request, answer -> DaemonCodeAnalyzer.getInstance(myProject).restart());
  }

  /**
   * Copies raw compiler options, but replaces baseUrl, rootDir, rootDirs and typeRoots with
   * normalized local paths taken from the config's resolved files. A path option whose file cannot
   * be resolved is left out. Empty options return the raw map itself.
   */
  private static @NotNull Map<String, Object> expandUrls(@NotNull TypeScriptConfig tsConfig) {
    Map<String, Object> options = tsConfig.getRawCompilerOptions();
    if (options.isEmpty()) return options;
    final HashMap<String, Object> result = new HashMap<>();
    options.forEach((key, value) -> {
      switch (key) {
        case "baseUrl" -> addUrl("baseUrl", tsConfig.getBaseUrl(), result);
        case "rootDir" -> addUrl("rootDir", tsConfig.getRootDirFile(), result);
        case "rootDirs" -> addUrls("rootDirs", tsConfig.getRootDirsFiles(), result);
        case "typeRoots" -> addUrls("typeRoots", tsConfig.getTypeRoots(), result);
        default -> result.put(key, value);

      }
    });
    return result;
  }

  private static void addUrl(@NotNull String key, @Nullable VirtualFile url, @NotNull Map<String, Object> result) {
    // A missing file, or a path that cannot be created, leaves the key out instead of writing
    // null.
    if (url == null) {
      return;
    }
    LocalFilePath path = LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(url));
    if (path == null) {
      return;
    }
    result.put(key, path);
  }

  private static void addUrls(@NotNull String key, @NotNull Collection<VirtualFile> urls, @NotNull Map<String, Object> result) {
    // Entries that cannot become paths are dropped. If none remain, the key is left out.
    if (urls.isEmpty()) {
      return;
    }
    List<LocalFilePath> paths = ContainerUtil.mapNotNull(urls, url -> LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(url)));
    if (paths.isEmpty()) {
      return;
    }
    result.put(key, paths);
  }

  /**
   * Overridable factory for the open command with every field given.
   */
  protected @NotNull TypeScriptOpenEditorCommand createOpenCommand(@NotNull VirtualFile file,
                                                                   long timestamp,
                                                                   long contentLength,
                                                                   int lineCount,
                                                                   int lastLineStartOffset,
                                                                   @Nullable CharSequence content,
                                                                   @Nullable String projectFileName) {
    return new TypeScriptOpenEditorCommand(file, timestamp, contentLength, lineCount, lastLineStartOffset, content, projectFileName);
  }

  /**
   * Offset of the last line's first character. "a\nbc" gives 2, "a\n" gives 2 (an empty last line
   * at the end), "abc" gives 0, and a line count of 0 gives 0.
   */
  public static int getLastLineStartOffsetFromText(@NotNull CharSequence contentToSent, int lineCount) {
    if (lineCount == 0) return 0;
    return StringUtil.endsWithChar(contentToSent, '\n') ? contentToSent.length()
                                                        : StringUtil.lastIndexOf(contentToSent, '\n', 0, contentToSent.length()) + 1;
  }

  public static int getLineCountForText(@NotNull CharSequence contentToSent) {
    // Newline count plus one, so "" gives 1 and "a\n" gives 2. The result is never 0.
    return StringUtil.countNewLines(contentToSent) + 1;
  }

  protected final @Nullable CharSequence getPreprocessedDocumentText(@NotNull VirtualFile file,
                                                                     @NotNull FileDocumentManager instance,
                                                                     @NotNull Document document) {
    // Null, meaning the document is saved, passes through. Otherwise line separators are converted
    // to the file's own separators before sending.
    CharSequence text = getDocumentText(file, instance, document);
    if (text == null) {
      return null;
    } else {
      return JSLanguageServiceUtil.convertLineSeparatorsToFileOriginal(myProject, text, file);
    }
  }

  protected @Nullable CharSequence getDocumentText(@NotNull VirtualFile file, @NotNull FileDocumentManager instance, @NotNull Document document) {
    // Returns text only for unsaved documents. Saved files give null, and their open command
    // carries no content.
    return instance.isDocumentUnsaved(document) ? document.getImmutableCharSequence() : null;
  }

  private @NotNull JSLanguageServiceCommandProcessor<JSLanguageServiceResultContainer> createCompileResultProcessor() {
    // Answer without an object body gives a null container. Generated files are refreshed in the
    // VFS before the container is built. Missing file lists become empty lists. Diagnostics are
    // parsed with the current language-service info.
    return (object, answer) -> {
      JsonObject element = answer.getElement();
      final JsonElement body = element.get(BODY_FIELD);
      if (body == null || !body.isJsonObject()) return null;
      final JsonObject bodyObject = body.getAsJsonObject();
      final List<String> emittedFiles = bodyObject.has(GENERATED_FILES_FIELD) ? TypeScriptCompilerConfigUtil.jsonArrayToStringArray(
        Objects.requireNonNull(bodyObject.getAsJsonArray(GENERATED_FILES_FIELD))) : ContainerUtil.emptyList();
      if (!emittedFiles.isEmpty()) {
        TypeScriptCompilerConfigUtil.refreshFiles(myProject, emittedFiles);
      }
      final List<String> processedFiles = bodyObject.has(PROCESSED_FILES_FIELD) ? TypeScriptCompilerConfigUtil.jsonArrayToStringArray(
        Objects.requireNonNull(bodyObject.getAsJsonArray(PROCESSED_FILES_FIELD))) : ContainerUtil.emptyList();
      List<JSAnnotationError> results = parseCompileResult(getGson(), bodyObject, myProject, getLanguageServiceInfo());
      return new JSLanguageServiceResultContainer(results, processedFiles, emittedFiles);
    };
  }

  private @Nullable CompletableFuture<List<JSAnnotationError>> updateFilesAndGetErrors(@NotNull PsiFile psiFile,
                                                                                       @NotNull JSFileHighlightingInfo info) {
    // Null when no queue exists or the file has no normalized path.
    final TypeScriptLanguageServiceQueueImpl process = getProcess();
    if (process == null) return null;

    VirtualFile file = psiFile.getVirtualFile();
    final String path = TypeScriptCompilerConfigUtil.normalizeNameAndPath(file);
    if (path == null) {
      return null;
    }
    // The project-error setting is read once here. The callback below reads it again when deciding
    // whether to log to the current editor.
    boolean projectErrors = isShowProjectErrors();

    // The update is queued before the diagnostics requests, so they see current contents.
    updateImpl(info.updateContext, null);

    // The config may be null. appendGlobalErrors then reports a missing-config error unless
    // skipConfigNotFoundError says otherwise.
    @Nullable final TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(myProject, file);

    // By default: semantic, syntactic and suggestion requests. An empty collection gives null.
    Collection<JSLanguageServiceCacheableCommand> commands = createGetErrCommand(file, path);
    if (commands.isEmpty()) return null;

    List<CompletableFuture<List<JSAnnotationError>>> futures = new ArrayList<>();
    for (JSLanguageServiceCacheableCommand command : commands) {
      // Each request goes through the queue cache. A cache hit returns the stored list unchanged.
      // A null future is skipped.
      CompletableFuture<List<JSAnnotationError>> result = process.executeWithCache(command, new JSLanguageServiceCacheableCommandProcessor<List<JSAnnotationError>>() {
        @Override
        public @Unmodifiable List<JSAnnotationError> process(@NotNull JSLanguageServiceCacheableCommand command,
                                                             @NotNull JSLanguageServiceObject object,
                                                             @NotNull JSLanguageServiceAnswer answer) {
          return parseGetErrorResult(answer, path);
        }

        @Override
        public @NotNull List<JSAnnotationError> processFromCache(@NotNull JSLanguageServiceCacheableCommand command, @NotNull List<JSAnnotationError> result) {
          return result;
        }
      });
      if (result == null) continue;

      futures.add(result);
    }
    CompletableFuture<List<JSAnnotationError>> result = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
      .thenApply(done -> {
        Collection<JSAnnotationError> annotations = StreamEx.of(futures).map(future -> future.getNow(ContainerUtil.emptyList()))
          .nonNull()
          .flatMap(Collection::stream)
          .collect(Collectors.toCollection(LinkedHashSet::new));
        appendGlobalErrors(process, config, annotations, file);
        List<JSAnnotationError> list = new ArrayList<>(annotations);
        list = postprocessErrors(psiFile, list);
        if (checkState(process) && !isShowProjectErrors()) {
          updateErrorsForCurrentSelectedEditor(file, list);
        }
        return list;
      });

    // With project errors shown, the config or file global errors go to the state as forced errors
    // for the owner, and a project error command is queued. Otherwise any forced owner is cleared.
    if (projectErrors) {
      ArrayList<JSAnnotationError> force = new ArrayList<>();
      appendGlobalErrors(process, config, force, file);

      // The owner is the config file path. Without a config it is the file path.
      String owner = config != null ? TypeScriptCompilerConfigUtil.normalizeNameAndPath(config.getConfigFile()) : path;
      process.getServerState().forceProjectOwner(owner, force);

      queueProjectErrorsTask(process, createProjectCommand(file, path));
    }
    else {
      process.getServerState().forceProjectOwner(null, Collections.emptyList());
    }

    return result;
  }

  protected boolean isShowProjectErrors() {
    // Requires the all-project-errors setting plus one of: unit-test mode, the project flag that
    // the tool window is shown, or the tool window being enabled.
    return mySettings.isShowAllProjectErrors() && (ApplicationManager.getApplication().isUnitTestMode() ||
                                                   Boolean.TRUE.equals(myProject.getUserData(TypeScriptServiceProjectErrors.TOOL_WINDOW_IS_SHOWN)) ||
                                                   TypeScriptCompilerSettings.isTypeScriptToolWindowEnable());
  }

  protected @NotNull List<JSAnnotationError> postprocessErrors(@NotNull PsiFile file, @NotNull List<JSAnnotationError> list) {
    // Identity hook. Subclasses can filter or rewrite the errors.
    return list;
  }


  protected @NotNull @Unmodifiable List<JSAnnotationError> parseGetErrorResult(@NotNull JSLanguageServiceAnswer answer, String path) {
    // No body means an internal failure. An array body holds the diagnostics for the requested
    // path. An object body may list diagnostics for several files.
    JsonObject element = answer.getElement();
    JsonElement bodyProperty = element.get(BODY_FIELD);
    if (bodyProperty == null) return processInternalError(element, path);

    if (bodyProperty.isJsonArray()) {
      return parseDiagnosticsForFile(path, getGson().fromJson(bodyProperty, TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics[].class), myProject, getLanguageServiceInfo());
    }

    return parseAnnotationResult(getGson(), bodyProperty, myProject, getLanguageServiceInfo());
  }

  private LanguageServiceInfo getLanguageServiceInfo() {
    // Null until the ready message has stored info in a valid state.
    TypeScriptServerState state = getServerStateIfStarted();
    return state != null ? state.getLanguageServiceInfo() : null;
  }

  protected @NotNull @Unmodifiable List<JSAnnotationError> processInternalError(@NotNull JsonObject element, @NotNull String path) {
    // Only success false with a message becomes an error annotation on the requested path. Any
    // other body-less answer gives an empty list.
    JsonElement successElement = element.get("success");
    JsonElement messageElement = element.get("message");
    if (successElement != null && !successElement.getAsBoolean() && messageElement != null) {
      String errorMessage = messageElement.getAsString();
      // Logged as an error in unit-test mode and as a warning otherwise.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        JSLanguageServiceQueue.LOGGER.error("Service internal error: " + errorMessage);
      } else {
        JSLanguageServiceQueue.LOGGER.warn("Service internal error: " + errorMessage);
      }
      return Collections.singletonList(new TypeScriptLanguageServiceAnnotationResult(errorMessage, path));
    }
    return ContainerUtil.emptyList();
  }

  private @NotNull Gson getGson() {
    // Gson instance from the shared utility for this service.
    return JSLanguageServiceUtil.getGson(this);
  }

  protected @NotNull JSLanguageServiceCommand createProjectCommand(@NotNull VirtualFile file, @NotNull String path) {
    // Overridable. The default asks for project errors by file path only.
    return new TypeScriptGetProjectErrCommand(path);
  }

  // fully asynchronous errors updating and processing
  private @Nullable CompletableFuture<Boolean> updateImpl(@NotNull JSLanguageServiceUpdateContext context, @Nullable Runnable onChanges) {
    // The command is built before the queue check and is simply dropped when no queue exists. The
    // method returns null in every path. Callers learn about changes only through the answer
    // callback.
    TypeScriptLanguageServiceUpdateCommand command = getUpdateFilesCommand(context);
    JSLanguageServiceQueue process = getProcess();
    if (process == null) {
      return null;
    }
    // Answer callback: files named by the answered command object are offered for compilation, and
    // onChanges runs only when at least one such file was found.
    process.executeNoBlocking(command, null, object -> {
      if (!isEnabled()) {
        return;
      }
      List<VirtualFile> files = getFilesToUpdateFromServiceObject(object);
      if (!files.isEmpty()) {
        if (isReCompileOnChanges()) {
          addToCompileQueueWithUpdate(files);
        }
        if (onChanges != null) {
          onChanges.run();
        }
      }
    });
    return null;
  }

  private static @NotNull List<VirtualFile> getFilesToUpdateFromServiceObject(@NotNull JSLanguageServiceObject object) {
    // A single-file object yields its file, or nothing when the path is not in the local file
    // system. A command set is walked recursively through its nested requests. Other objects yield
    // an empty list.
    if (object instanceof TypeScriptFileObject) {
      LocalFilePath file = ((TypeScriptFileObject)object).file;
      if (file != null) {
        return ContainerUtil.createMaybeSingletonList(LocalFileSystem.getInstance().findFileByPath(file.getPath()));
      }
    }
    else if (object instanceof TypeScriptCommandSetRequest) {
      ArrayList<VirtualFile> result = new ArrayList<>();
      ((TypeScriptCommandSetRequest)object).nestedRequests.forEach((obj, command) -> {
        result.addAll(getFilesToUpdateFromServiceObject(obj));
      });
      return result;
    }
    return ContainerUtil.emptyList();
  }

  protected @NotNull TypeScriptLanguageServiceUpdateCommand getUpdateFilesCommand(@NotNull JSLanguageServiceUpdateContext context) {
    // Timestamps are copied. Unsaved contents are added after open contents, so an unsaved
    // document replaces the open entry for the same file.
    Map<VirtualFile, Long> timestamps = new HashMap<>(context.getTimestamps());
    Map<VirtualFile, Document> contents = new HashMap<>();
    contents.putAll(context.getOpenContents());
    contents.putAll(context.getUnsavedContents());
    return new TypeScriptLanguageServiceUpdateCommand(timestamps, contents);
  }

  private @NotNull GlobalSearchScope getScope() {
    // Compile scope used both for file filtering and for queueCompileTask.
    return TypeScriptCompilerConfigUtil.getCompileScope(myProject);
  }

  protected @NotNull Collection<JSLanguageServiceCacheableCommand> createGetErrCommand(@NotNull VirtualFile file, @NotNull String path) {
    // The project file name is passed only for non-standard project files, and may be null. The
    // list order is semantic, syntactic, suggestion, and that order decides the merged error
    // order.
    final String projectFileName = TypeScriptConfigUtil.getNonStandardProjectFileName(myProject, file);
    SyntacticDiagnosticsSyncRequest syntactic = new SyntacticDiagnosticsSyncRequest(path, projectFileName);
    SemanticDiagnosticsSyncRequest semantic = new SemanticDiagnosticsSyncRequest(path, projectFileName);
    SuggestionDiagnosticsSyncRequest suggestion = new SuggestionDiagnosticsSyncRequest(path, projectFileName);

    return List.of(semantic, syntactic, suggestion);
  }

  protected boolean isMainFileContext() {
    // True only when the main file should be used and a main-file path is set.
    return TypeScriptLanguageServiceUtil.shouldUseMainFile(mySettings) && !StringUtil.isEmpty(mySettings.getMainFilePath());
  }

  private static @NotNull @Unmodifiable List<JSAnnotationError> parseAnnotationResult(@NotNull Gson gson,
                                                                                      @NotNull JsonElement bodyProperty,
                                                                                      Project project,
                                                                                      LanguageServiceInfo languageServiceInfo) {
    // A non-object body or no per-file infos gives an empty list. Each info's diagnostics are tied
    // to its own file path, and duplicates across files are removed by the LinkedHashSet.
    if (!bodyProperty.isJsonObject()) return ContainerUtil.emptyList();
    TypeScriptDiagnosticsResponse result = gson.fromJson(bodyProperty, TypeScriptDiagnosticsResponse.class);

    Collection<JSAnnotationError> results = new LinkedHashSet<>();
    if (result == null || result.infos == null || result.infos.length == 0) {
      return ContainerUtil.emptyList();
    }
    for (TypeScriptDiagnosticsResponse.DiagnosticsResponseInfo body : result.infos) {
      results.addAll(parseDiagnosticsForFile(
        LocalFilePath.getPath(body.file),
        body.diagnostics,
        project,
        languageServiceInfo)
      );
    }
    return List.copyOf(results);
  }

  private static @NotNull @Unmodifiable List<JSAnnotationError> parseCompileResult(@NotNull Gson gson,
                                                                                   @NotNull JsonElement bodyProperty,
                                                                                   Project project, LanguageServiceInfo languageServiceInfo) {
    // Same handling as parseAnnotationResult, but reads the diagnostics array of an EmitResult.
    if (!bodyProperty.isJsonObject()) return ContainerUtil.emptyList();
    EmitResult result = gson.fromJson(bodyProperty, EmitResult.class);

    Collection<JSAnnotationError> results = new LinkedHashSet<>();
    if (result == null || result.diagnostics.length == 0) {
      return ContainerUtil.emptyList();
    }
    for (TypeScriptDiagnosticsResponse.DiagnosticsResponseInfo body : result.diagnostics) {
      results.addAll(parseDiagnosticsForFile(
        LocalFilePath.getPath(body.file),
        body.diagnostics,
        project,
        languageServiceInfo
      ));
    }
    return List.copyOf(results);
  }

  public static @NotNull @Unmodifiable List<JSAnnotationError> parseDiagnosticsForFile(@Nullable String fileName,
                                                                                       TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics @Nullable [] diagnostics,
                                                                                       Project project,
                                                                                       @Nullable LanguageServiceInfo languageServiceInfo) {
    // One annotation per diagnostic, all attributed to fileName. A null array gives an empty list.
    // The result is an unmodifiable copy.
    if (diagnostics == null) return ContainerUtil.emptyList();

    return List.copyOf(ContainerUtil.map(diagnostics, d ->
      TypeScriptLanguageServiceAnnotationResult.buildAnnotation(project, fileName, d, languageServiceInfo))
    );
  }

  private void addToCompileQueue(@NotNull Collection<String> fileNames) {
    // In main-file mode, only the main file is compiled, and only if it exists, whatever files
    // changed. Otherwise each path that resolves locally is queued.
    if (TypeScriptLanguageServiceUtil.shouldUseMainFile(mySettings)) {
      String path = mySettings.getMainFilePath();
      VirtualFile main = LocalFileSystem.getInstance().findFileByPath(path);
      if (main != null) {
        queueCompileTask(main);
      }
      return;
    }

    StreamEx.of(fileNames)
      .map(name -> LocalFileSystem.getInstance().findFileByPath(name))
      .nonNull()
      .forEach(this::queueCompileTask);
  }

  private boolean isReCompileOnChanges() {
    return mySettings.isRecompileOnChanges();
  }

  private static void queueProjectErrorsTask(@NotNull TypeScriptLanguageServiceQueueImpl process, @NotNull JSLanguageServiceCommand command) {
    // Sent only while the queue is valid, with no answer handler.
    if (!checkState(process)) return;

    process.executeNoBlocking(command, null);
  }

  private void queueCompileTask(@NotNull VirtualFile path) {
    final GlobalSearchScope scope = getScope();
    // Files outside the compile scope, non-TypeScript files and invalid files are not queued.
    if (!scope.contains(path) || !TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(path) || !path.isValid()) {
      return;
    }

    TypeScriptServerState serverState = getServerStateIfStarted();
    if (serverState != null) {
      // The update identity is the file path, so repeated requests for one file share an identity.
      // When run, it checks validity again and does a non-explicit compile, which may become a
      // whole-project compile.
      serverState.addUpdate(new Update(path.getPath()) {
        @Override
        public void run() {
          if (!path.isValid()) return;
          ReadAction.run(() -> compileFile(path, false));
        }
      });
    }
  }

  private void setMacroParamsIfNeeded(@NotNull TypeScriptCompileFileArgs args, @NotNull VirtualFile path) {
    // Only applies with deprecated settings and an out directory whose value contains "$". The
    // module's content and source roots are then sent so the service can expand the macros.
    if (!mySettings.useDeprecatedSettings() || !mySettings.isHasOutDirectory()) return;

    String outDir = mySettings.getOutDirectory();
    if (!StringUtil.isEmpty(outDir) && outDir.contains("$")) {
      Pair<String, String> info = JSHighlightingInfoBuilder.getModuleInfo(myProject, path);
      args.contentRootForMacro = LocalFilePath.create(info.first);
      args.sourceRootForMacro = LocalFilePath.create(info.second);
    }
  }

  protected @Nullable String getConfigForFile(@NotNull VirtualFile file) {
    // Config id looked up under a read action, so callers need not hold the lock.
    return ReadAction.compute(() -> TypeScriptCompilerConfigUtil.getConfigIdForFile(myProject, file));
  }

  private void appendGlobalErrors(@NotNull TypeScriptLanguageServiceQueueImpl process,
                                  @Nullable TypeScriptConfig config,
                                  @NotNull Collection<JSAnnotationError> results,
                                  @NotNull VirtualFile file) {
    // In main-file mode, the only global error is that the file is not reachable from the main
    // file's import graph. The check is skipped while indexing, and config diagnostics are never
    // added.
    if (isMainFileContext()) {
      VirtualFile mainFile = getMainFile();
      if (mainFile != null) {
        ReadAction.run(() -> {
          if (DumbService.isDumb(myProject)) return;
          JSImportGraph graph = new JSImportGraph(TypeScriptFileImportsFactory.createFileImports(myProject, mainFile));
          if (!graph.containsFile(file)) {
            results.add(new TypeScriptLanguageServiceAnnotationResult(
              JavaScriptBundle.message("typescript.service.no.main.reference"),
              TypeScriptCompilerConfigUtil.normalizeNameAndPath(file))
            );
          }
        });
      }
      return;
    }

    // Outside main-file mode, a missing config is reported on the file unless
    // skipConfigNotFoundError applies.
    if (config == null && !skipConfigNotFoundError(file)) {
      results.add(new TypeScriptLanguageServiceAnnotationResult(JavaScriptBundle.message("typescript.service.no.config"),
                                                                TypeScriptCompilerConfigUtil.normalizeNameAndPath(file)));
    }

    if (config == null) return;

    TypeScriptServerState serverState = process.getServerState();
    String ConfigPath = config.getConfigFile().getPath();
    // Config diagnostics stored in the state for this config path. If none are stored, nothing is
    // added.
    JSLanguageServiceAnswer configErrors = serverState.getConfigDiagnostics(ConfigPath);
    if (configErrors == null) return;

    JsonObject body = configErrors.getElement().get(BODY_FIELD).getAsJsonObject();
    JsonElement diags = body.get(DIAGNOSTICS_FIELD);
    if (diags == null) return;

    TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics[] diagnostics =
      getGson().fromJson(diags, TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics[].class);
    // Diagnostics are reported against the config file, with the path converted to
    // system-dependent form.
    results.addAll(parseDiagnosticsForFile(FileUtil.toSystemDependentName(ConfigPath), diagnostics, myProject, getLanguageServiceInfo()));
  }

  private @Nullable VirtualFile getMainFile() {
    String mainPath = mySettings.getMainFilePath();
    // Null for an empty path or a path not found in the local file system.
    return StringUtil.isEmpty(mainPath) ? null : LocalFileSystem.getInstance().findFileByPath(mainPath);
  }

  protected boolean skipConfigNotFoundError(@NotNull VirtualFile file) {
    // The missing-config error is skipped when default service options are set, when deprecated or
    // main-file settings are in use, or when the file is not an acceptable TypeScript file.
    return !StringUtil.isEmpty(mySettings.getDefaultServiceOptions()) ||
           mySettings.useDeprecatedSettings() ||
           mySettings.useMainFile() ||
           !TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file);
  }

  private void updateErrorsForCurrentSelectedEditor(@NotNull VirtualFile file, @NotNull List<JSAnnotationError> results) {
    // Sends the file's final errors to the reporter for the selected editor.
    getReporter().logCurrentErrors(file, results);
  }

  protected static boolean checkState(@Nullable JSLanguageServiceQueue process) {
    if (process == null) {
      return false;
    }

    // A queue counts only while valid. Null counts as invalid.
    return process.isValid();
  }

  private void showInterpreterError(@NotNull ThreeState prevValue) {
    // Shown only when the can-start state changed, for example from YES to NO. A repeated failure
    // stays silent.
    if (prevValue == getCanStartProcessState()) {
      return;
    }
    // Runs later on the UI thread, unless the project is disposed. It logs a Node interpreter
    // error in the tool window and restarts highlighting. The flag passed with it is true with
    // recompile-on-changes or with service use for projects without a config.
    Runnable runnable = () -> ApplicationManager.getApplication().invokeLater(() -> {
      if (myToolWindowManager != null) {
        myToolWindowManager.logCurrentErrors(JSLanguageServiceAnnotationResult.buildError(JavaScriptBundle.message("javascript.service.node.error")),
                                             mySettings.isRecompileOnChanges() || mySettings.useServiceForProjectsWithoutConfig());
      }
      DaemonCodeAnalyzer.getInstance(myProject).restart();
    }, myProject.getDisposed());
    // Deferred until the project is initialized. A project that is not open gets neither message
    // nor restart.
    if (myProject.isOpen()) {
      StartupManager.getInstance(myProject).runWhenProjectIsInitialized(runnable);
    }
  }

  @Override
  protected @NlsSafe @NotNull String getProcessName() {
    // Process name also stored in the state when the ready message arrives.
    return "TypeScript";
  }

  @Override
  protected boolean checkServiceQueueAliveUnderLock(@NotNull JSLanguageServiceExecutor serviceQueue) {
    // On top of the base liveness check, the server state must still report the service as valid.
    // The cast relies on queues built by this class.
    if (!super.checkServiceQueueAliveUnderLock(serviceQueue)) {
      return false;
    }

    TypeScriptServerState serverState = ((TypeScriptLanguageServiceQueueImpl)serviceQueue).getServerState();
    return serverState.isServiceValid();
  }

  /**
   * Identity object for the full-update compile Update. All instances are equal and share one hash
   * code, so every such update has the same identity.
   */
  private static class TypeScriptCompileUpdater {
    @Override
    public int hashCode() {
      return getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      return obj != null && getClass().equals(obj.getClass());
    }
  }

  @Override
  public @NotNull CompletionMergeStrategy getCompletionMergeStrategy(@NotNull CompletionParameters parameters,
                                                                     @NotNull PsiFile file,
                                                                     @NotNull PsiElement context) {
    // With the service unusable, completion is not merged with service results.
    return checkCanUseService() ? TypeScriptLanguageServiceUtil.getCompletionMergeStrategy(parameters, file, context)
                                : CompletionMergeStrategy.NON;
  }

  @Override
  protected boolean canUseServiceForNavigation(@NotNull PsiElement place) {
    // Leaf tokens are replaced by their parent. For poly-variant references, the service is used
    // only when nothing resolves or resolution gives too many candidates.
    if (!super.canUseServiceForNavigation(place)) {
      return false;
    }

    if (place instanceof LeafElement) {
      place = place.getParent();
    }
    if (place instanceof PsiPolyVariantReference) {
      ResolveResult[] results = ((PsiPolyVariantReference)place).multiResolve(false);
      return results.length == 0 || JSResolveResult.isTooManyCandidatesResult(results);
    }
    // additional checks for elements whose reference doesn't resolve
    if (place instanceof ES6FromClause) {
      // For import from-clauses, the service is used only when no referenced element resolves.
      return ((ES6FromClause)place).resolveReferencedElements().isEmpty();
    }
    // In JSX, an attribute whose reference does not resolve is sent to the service.
    if (place instanceof XmlAttribute && DialectDetector.isJSX(place)) {
      PsiReference reference = place.getReference();
      if (reference != null && reference.resolve() == null) {
        return true;
      }
    }

    // A property with no reference, or one that resolves to itself, is sent to the service. Any
    // other element falls through to false.
    if (place instanceof JSProperty) {
      PsiReference reference = place.getReference();
      if (reference == null) {
        return true;
      }

      PsiElement resolve = reference.resolve();
      return resolve == null || resolve == place;
    }

    return false;
  }

  @RequiresReadLock
  @Override
  public @NotNull JSLanguageServiceUpdateContext createUpdateContext(@Nullable VirtualFile contextFile) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // By default only isAcceptable files are included. When the context file's config enables
    // resolveJsonModule, .json files in that config's import graph are also included, for example
    // a data.json imported by a source file.
    Predicate<VirtualFile> condition = this::isAcceptable;
    if (contextFile != null) {
      final TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(myProject, contextFile);
      if (config != null && config.resolveJsonModule()) {
        JSConfigGraphCache service = JSConfigGraphCache.getService(myProject);
        JSImportGraph graph = service.getGraph(config);
        condition = el -> (StringUtil.endsWith(el.getName(), ".json") && graph.containsFile(el))  || isAcceptable(el);
      }
    }
    return JSHighlightingInfoBuilder.createUpdateContext(myProject, condition);
  }
}
