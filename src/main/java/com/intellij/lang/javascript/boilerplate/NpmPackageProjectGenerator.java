/*
 * Creates a new web project by running an npm package's generator under a chosen Node.js
 * interpreter and showing its output in a Run console, then finishing the module setup. The wizard
 * peer builds the interpreter and package fields and turns the user's choice into a Settings
 * object. generateProject waits until the project is opened, makes sure the interpreter is
 * installed, makes it the project interpreter, and calls generateApp on a pooled thread, which
 * starts the process through the static generate method. When the process ends, the postInstall
 * callback can copy output out of a temp directory and then runs smart-mode follow-ups. The
 * GENERATING flag on the project's user data marks a generation in progress and is read through
 * isGenerating.
 */
package com.intellij.lang.javascript.boilerplate;

import com.google.common.io.Files;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.wsl.WslPath;
import com.intellij.ide.file.BatchFileChangeListener;
import com.intellij.ide.projectView.actions.MarkRootActionBase;
import com.intellij.ide.util.projectWizard.ModuleNameLocationSettings;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptionsKt;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.interpreter.download.NodeDownloadableInterpreterType;
import com.intellij.javascript.nodejs.interpreter.download.NodeJsDownloadService;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.javascript.nodejs.npm.NpmNodePackage;
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.JSDisposable;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.linter.JSLinterGuesserService;
import com.intellij.lang.javascript.modules.ConsoleProgress;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.util.BackgroundTaskUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;
import com.intellij.ui.content.Content;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NpmPackageProjectGenerator extends WebProjectTemplate<NpmPackageProjectGenerator.Settings>
  implements ProjectTemplate {
  /**
   * Runner id passed to both the layout UI factory and its console content in showConsole.
   */
  private static final @NonNls String ID = "none";
  private static final Logger LOG = Logger.getInstance(NpmPackageProjectGenerator.class);
  /**
   * Stored in the project's user data: true while generation is in progress, and set back to null
   * (not false) when the process ends or cannot be started.
   */
  private static final Key<Boolean> GENERATING = Key.create(NpmPackageProjectGenerator.class.getSimpleName() + ".generating");
  /**
   * Used by generateProject to report an ExecutionException from starting the generator as an
   * error balloon.
   */
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroupManager.getInstance().getNotificationGroup("Project generator");

  /**
   * @return filters applied to the console output of the generator process
   */
  @SuppressWarnings("UnusedParameters")
  protected abstract Filter @NotNull [] filters(@NotNull Project project, @NotNull VirtualFile baseDir);

  /**
   * @return full path to executable file
   * @deprecated use {@link #executable(NodePackage)}
   */
  @Deprecated(forRemoval = true)
  protected @NotNull String executable(String path) {
    // Wraps the raw path in a NodePackage so the old signature goes through the same bin-file
    // lookup.
    return executable(new NodePackage(path));
  }

  /**
   * @return full path to executable file
   */
  protected @NotNull String executable(@NotNull NodePackage pkg) {
    // Looks for a bin entry named after the package itself, so a package named foo must declare a
    // bin called foo for this to find anything.
    File f = pkg.findBinFile(pkg.getName(), null);
    // Returns an empty string rather than null when no bin file is found, which keeps the @NotNull
    // contract.
    return f != null ? f.getAbsolutePath() : "";
  }

  /**
   * @return command line parameters after executable
   */
  @SuppressWarnings("UnusedParameters")
  protected String @NotNull [] generatorArgs(@NotNull Project project, @NotNull VirtualFile baseDir) {
    // By default the generator gets no arguments after the executable; the three-argument overload
    // delegates here.
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  /**
   * Called on the write thread after the generator process has been started, not after it
   * finishes, with the content entry found for baseDir; the model is committed right after this
   * returns.
   */
  protected abstract void customizeModule(@NotNull VirtualFile baseDir, ContentEntry entry);

  protected abstract @NotNull @NonNls String packageName();

  protected List<@NotNull @NonNls String> packageNames() {
    // Default list holds only packageName(); the peer uses the list both to describe the package
    // and to search for an installed preferred package.
    return Collections.singletonList(packageName());
  }

  protected abstract @NlsSafe @NotNull String presentablePackageName();

  protected @NotNull List<NpxPackageDescriptor.NpxCommand> getNpxCommands() {
    // An empty list means no npx option is offered; calcPreferredPackage only ever tries the first
    // command.
    return Collections.emptyList();
  }

  private void generateApp(@NotNull NodeJsInterpreter node,
                           @NotNull Settings settings,
                           @NotNull VirtualFile baseDir,
                           @NotNull Project project) throws ExecutionException {
    // Computed once, and the same File is passed both to the process and to postInstall, so a temp
    // directory created here is the one later copied from.
    File workingDir = workingDir(settings, baseDir);
    // The lambda routes bin-path resolution through the instance method executable(NodePackage),
    // so a subclass override applies when the package is neither npx nor npm.
    ProcessHandler handler =
      generate(node, settings.myPackage, pkg -> executable(pkg), baseDir, workingDir, project,
               postInstall(project, baseDir, workingDir), JavaScriptBundle.message("generating.0", baseDir.getName()),
               filters(project, baseDir), generatorArgs(project, baseDir, settings)
      );
    // When this hook runs, showConsole (which calls startNotify) has only been queued on the EDT,
    // so the process may not have begun reporting output yet.
    onProcessHandlerCreated(handler);
  }

  protected void onProcessHandlerCreated(@NotNull ProcessHandler processHandler) {
  }

  protected String[] generatorArgs(Project project, VirtualFile dir, Settings settings) {
    // Ignores settings by default; subclasses override this overload when arguments depend on the
    // wizard choices.
    return generatorArgs(project, dir);
  }

  /**
   * @deprecated use {@link #postInstall(Project, VirtualFile, File)}
   */
  @Deprecated(forRemoval = true)
  protected @NotNull Runnable postInstall(@NotNull NodeJsLocalInterpreter node,
                                          @SuppressWarnings("unused") @NotNull Project project,
                                          @NotNull VirtualFile baseDir,
                                          File workingDir) {
    // The interpreter argument is dropped; only project, baseDir and workingDir reach the current
    // overload.
    return postInstall(project, baseDir, workingDir);
  }

  protected @NotNull Runnable postInstall(@NotNull Project project,
                                          @NotNull VirtualFile baseDir,
                                          File workingDir) {
    // The returned Runnable only hands the work to a pooled thread, so running it from the process
    // termination listener does not block that listener.
    return () -> ApplicationManager.getApplication().executeOnPooledThread(
      () -> {
        // In temp mode the generator is expected to create a folder named after baseDir inside
        // workingDir; for baseDir /home/u/app and workingDir /tmp/x, /tmp/x/app is copied into
        // /home/u/app.
        if (generateInTemp()) {
          try {
            // Announces a batch file change while copying; the finally block always sends the
            // matching completion, even when the copy fails.
            BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeStarted(project, JavaScriptBundle.message("copying.files"));
            FileUtil.copyDir(new File(workingDir, baseDir.getName()), VfsUtilCore.virtualToIoFile(baseDir));
            // Synchronous, recursive refresh so the VFS sees the copied files before the
            // smart-mode steps below look for build files.
            VfsUtil.markDirtyAndRefresh(false, true, true, baseDir);
          }
          catch (IOException e) {
            // The IOException is rethrown as an Error, which ends this pooled task, so the dispose
            // check and smart-mode steps are skipped after a failed copy.
            throw new Error(e);
          }
          finally {
            BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeCompleted(project);
          }
        }
        // The project may have been closed while the generator ran or files were copied; nothing
        // further is scheduled then.
        if (project.isDisposed()) {
          return;
        }
        // The hook is declared @RequiresEdt and asserts the dispatch thread, so it is scheduled
        // through runWhenSmart rather than called from this pooled thread.
        DumbService.getInstance(project).runWhenSmart(() -> {
          onGettingSmartAfterProjectGeneration(project, baseDir);
        });
        // Runs as a read action once indexing is done, on this background thread, which is what
        // initBuildfiles asserts.
        DumbService.getInstance(project).runReadActionInSmartMode(() -> {
          initBuildfiles(project);
          project.getService(JSLinterGuesserService.class).guessLinters(true);
        });
      });
  }

  @RequiresEdt
  protected void onGettingSmartAfterProjectGeneration(@NotNull Project project,
                                                      @NotNull VirtualFile baseDir) {
    // The default does nothing beyond asserting the thread; subclasses add work that needs the
    // generated files indexed.
    ApplicationManager.getApplication().assertIsDispatchThread();
  }

  @RequiresBackgroundThread
  @RequiresReadLock
  private static void initBuildfiles(@NotNull Project project) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    NpmScriptsService service = NpmScriptsService.getInstance(project);
    // Detection happens under the read lock; registering the found files is deferred to the EDT
    // below.
    List<VirtualFile> buildfiles = service.detectAllBuildfiles();
    // With no build files found, nothing is registered and the npm scripts tool window is left as
    // it was.
    if (!buildfiles.isEmpty()) {
      ApplicationManager.getApplication().invokeLater(() -> {
        for (VirtualFile buildfile : buildfiles) {
          service.getFileManager().addBuildfile(buildfile);
        }

        // Made available only after every detected build file has been added.
        service.getToolWindowManager().setAvailable();
      });
    }
  }

  /**
   * Deprecated. Use {@link #generate(NodeJsInterpreter, NodePackage, Function, VirtualFile, File, Project, Runnable, String, Filter[], String...)}
   *
   * @param executablePath pass in {@code executablePath} via {@link NodePackage} if npm dependency installed then the path
   *                       will be auto-discovered and obtained by {@code new NodePackage(executablePath)}.
   *                       Otherwise, the path should provide full path to {@code bin} file of the executable extracted from package.json.
   * @param args           command line parameters after executable
   */
  @Deprecated(forRemoval = true)
  public static void generate(@NotNull NodeJsLocalInterpreter node,
                              @NotNull String executablePath,
                              @NotNull VirtualFile baseDir,
                              @NotNull File workingDir,
                              @NotNull Project project,
                              @Nullable Runnable postGenerateFunction,
                              Filter @NotNull [] consoleFilters, String... args) throws ExecutionException {
    // Resolves the given path through the local file system; a path that does not exist yields
    // null and the fallback below.
    VirtualFile binFile = LocalFileSystem.getInstance().findFileByPath(executablePath);
    VirtualFile packageJson = binFile != null ? PackageJsonUtil.findUpPackageJson(binFile) : null;
    VirtualFile packageDir = packageJson != null ? packageJson.getParent() : null;
    // Uses the directory of the package.json found above the bin file as the package, e.g. bin
    // /p/node_modules/foo/bin/cli.js with /p/node_modules/foo/package.json gives
    // NodePackage(/p/node_modules/foo); otherwise the raw path is used.
    NodePackage executable = packageDir != null ? new NodePackage(packageDir.getPath()) : new NodePackage(executablePath);
    // The provider ignores its argument and always returns the original executablePath, so the bin
    // file given by the caller is run unchanged.
    generate(node, executable, pkg -> executablePath, baseDir, workingDir, project, postGenerateFunction, JavaScriptBundle.message("generating.0", baseDir.getName()), consoleFilters, args);
  }

  /**
   *
   * Runs process by executable, using node.
   * In case of non-npx source argument 'args' is command line parameters after executable
   *
   * @param executable             wrapper over extracted package.json
   *                               → if npm dependency installed then the bin path will be auto-discovered
   * @param binFilePathProvider    provides the bin file path for packages that are neither npx nor npm ones
   * @param node                   node interpreter used to run the process
   * @param toolwindowTitleText    label of tool window tab
   * @param consoleFilters         console output filters
   * @param args                   command line parameters after executable: in case of non-npx executable argument
   * @return handler of the started process
   */
  @RequiresBackgroundThread
  public static @NotNull ProcessHandler generate(@NotNull NodeJsInterpreter node,
                                                 @NotNull NodePackage executable,
                                                 @NotNull Function<? super NodePackage, String> binFilePathProvider,
                                                 @NotNull VirtualFile baseDir,
                                                 @NotNull File workingDir,
                                                 @NotNull Project project,
                                                 @Nullable Runnable postGenerateFunction,
                                                 @NotNull @NlsContexts.TabTitle String toolwindowTitleText,
                                                 Filter @NotNull [] consoleFilters,
                                                 String... args) throws ExecutionException {
    // Must run off the EDT: resolving npx arguments uses a blocking call and starting the process
    // is done here.
    ApplicationManager.getApplication().assertIsNonDispatchThread();
    // The returned callback ends the external package.json update; it runs from the termination
    // listener, or at once together with clearing GENERATING if the process cannot be started.
    Runnable done = PackageJsonDependenciesExternalUpdateManager.getInstance(project).externalUpdateStarted(null, null);
    // Set before the process starts so isGenerating already reports true while the command line is
    // being built.
    GENERATING.set(project, true);
    ProcessHandler handler;
    try {
      // Passes the negation of the Boolean system property npm.project.generators.ConsoleViewImpl;
      // with the property unset, true is passed.
      NodeTargetRun run = new NodeTargetRun(node, project, null,
                                            NodeTargetRunOptionsKt.targetRunOptions(!Boolean.getBoolean("npm.project.generators.ConsoleViewImpl")));
      TargetedCommandLineBuilder commandLineBuilder = run.getCommandLineBuilder();
      // Three command shapes: an npx package supplies its binary package and its own arguments, an
      // npm package configures the run itself, and anything else runs a bin file path given by the
      // provider.
      if (executable instanceof NpxPackageDescriptor.NpxNodePackage npxPkg) {
        // Resolves the npx binary package for this interpreter; the OrThrow name means no fallback
        // is attempted here if it cannot be found.
        NpmNodePackage npxBinaryFilePackage = npxPkg.getNpxBinaryFilePackageOrThrow(node);

        npxBinaryFilePackage.configureNpmPackage(run);
        commandLineBuilder.addParameters(npxPkg.blockingGetArguments(node));
      }
      else if (executable instanceof NpmNodePackage npmPackage) {
        npmPackage.configureNpmPackage(run);
      }
      else {
        // run.path maps the local bin path into the interpreter's target environment before it is
        // added as the first parameter.
        commandLineBuilder.addParameter(run.path(binFilePathProvider.fun(executable)));
      }
      // Caller arguments always come last, after any npx arguments, in all three cases.
      commandLineBuilder.addParameters(args);
      // The working directory is mapped through run.path as well, so it matches the target the
      // interpreter runs in.
      commandLineBuilder.setWorkingDirectory(run.path(workingDir.getPath()));
      handler = run.startProcess();
    }
    catch (ExecutionException e) {
      // On failure the external update is ended and the flag cleared before rethrowing; no batch
      // change was started yet, so none is completed here.
      done.run();
      GENERATING.set(project, null);
      throw e;
    }
    // Started only after the process launched; the termination listener sends the matching
    // batchChangeCompleted.
    BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeStarted(project, JavaScriptBundle.message("project.generation"));
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // Synchronous recursive refresh, plus getChildren to load the directory's children, so
        // generated files are visible before the post-generate callback runs.
        baseDir.refresh(false, true);
        baseDir.getChildren();
        // Appended as system output, so the console shows a final Done line after the generator's
        // own output.
        handler.notifyTextAvailable("Done\n", ProcessOutputTypes.SYSTEM);
        // Order on termination: end the package.json update, clear the flag, run the callback, and
        // only then close the batch file change.
        done.run();
        GENERATING.set(project, null);
        if (null != postGenerateFunction) {
          postGenerateFunction.run();
        }
        BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeCompleted(project);
      }
    });
    // The console is built on the EDT; startNotify is called at the end of showConsole, so the
    // console is attached before the handler starts reporting.
    ApplicationManager.getApplication().invokeLater(() -> showConsole(handler, project, List.of(consoleFilters), toolwindowTitleText));
    return handler;
  }

  @RequiresEdt
  private static void showConsole(@NotNull ProcessHandler handler, @NotNull Project project, @NotNull List<Filter> consoleFilters,
                                  @NotNull @NlsContexts.TabTitle String toolwindowTitleText) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    // Filters are added before attachToProcess so they apply to the first line of output.
    ConsoleView console = NodeCommandLineUtil.createConsole(handler, project, false);

    for (final Filter filter : consoleFilters) {
      console.addMessageFilter(filter);
    }

    console.attachToProcess(handler);
    ConsoleProgress.install(console, handler);

    Executor defaultExecutor = DefaultRunExecutor.getRunExecutorInstance();
    @NlsSafe String runnerId = ID;
    RunnerLayoutUi.Factory factory = RunnerLayoutUi.Factory.getInstance(project);
    // The layout UI is tied to the project-level JSDisposable, so it is released with that
    // disposable rather than with the process.
    final RunnerLayoutUi layoutUi = factory.create(runnerId, toolwindowTitleText, toolwindowTitleText, JSDisposable.getInstance(project));
    Content consoleContent =
      layoutUi.createContent(runnerId, console.getComponent(), toolwindowTitleText, null, console.getPreferredFocusableComponent());
    layoutUi.addContent(consoleContent);

    // The same console and handler are wrapped in a descriptor so the output appears as a Run tool
    // window tab titled with toolwindowTitleText.
    final RunContentDescriptor clearProgressDescriptor =
      new RunContentDescriptor(console, handler, console.getComponent(), toolwindowTitleText);
    clearProgressDescriptor.setAutoFocusContent(true);
    RunContentManager toolWindowManager = RunContentManager.getInstance(project);
    toolWindowManager.showRunContent(defaultExecutor, clearProgressDescriptor);

    // Starting notification last means the process events begin only once the console, filters and
    // progress are all in place.
    handler.startNotify();
  }

  @Override
  public void generateProject(@NotNull final Project project,
                              @SuppressWarnings("unused") @NotNull final VirtualFile baseDir,
                              @NotNull final Settings settings,
                              @SuppressWarnings("unused") @NotNull final Module module) {
    // The peer's validate rejects a missing interpreter, so the assertion relies on the wizard
    // having passed validation.
    final NodeJsInterpreter interpreter = settings.myInterpreterRef.resolve(project);

    assert interpreter != null;
    // Set here, before the project finishes opening and before any download, so isGenerating is
    // true during the whole setup; generate sets it again and clears it when the process ends.
    GENERATING.set(project, true);
    StartupManager.getInstance(project).runAfterOpened(() -> {
      // ensureInstalled hands back the interpreter to use, which may differ from the selected one,
      // for instance when it has to be downloaded first.
      NodeJsDownloadService.getInstance().ensureInstalled(null, interpreter, node -> {
        final NodeJsInterpreterRef newRef;
        // A different interpreter gets a fresh ref; otherwise the wizard's own ref is kept as the
        // project interpreter.
        if (node != interpreter) {
          newRef = NodeJsInterpreterRef.create(node);
        } else {
          newRef = settings.myInterpreterRef;
        }

        NodeJsInterpreterManager.getInstance(project).setInterpreterRef(newRef);
        // Moved to a pooled thread because generate requires a background thread.
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
          try {
            generateApp(node, settings, baseDir, project);
            // Module changes need the write thread; the content entry is customized on a
            // modifiable model, committed in a write action, and the project saved.
            ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> {
              ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
              final ContentEntry entry = MarkRootActionBase.findContentEntry(model, baseDir);
              customizeModule(baseDir, entry);
              ApplicationManager.getApplication().runWriteAction(model::commit);
              project.save();
            });
          }
          catch (ExecutionException e) {
            // Reports the failure under the generator's name; notNullize turns a missing exception
            // message into an empty string.
            NOTIFICATION_GROUP.createNotification(JavaScriptBundle.message("notification.title.cannot.generate", getName()),
                                                  StringUtil.notNullize(StringUtil.getMessage(e)),
                                                  NotificationType.ERROR).notify(project);
            LOG.warn(e);
          }
        });
      });
    });
  }

  @Override
  public @NotNull ProjectGeneratorPeer<Settings> createPeer() {
    return new NpmPackageGeneratorPeer();
  }

  /**
   * Inner (non-static) class, so each peer asks its enclosing generator for package names, npx
   * commands and download permission.
   */
  public class NpmPackageGeneratorPeer implements ProjectGeneratorPeer<Settings> {
    private final JPanel myPanel;
    private final @NotNull List<@NlsSafe String> myPackageNames;
    private final @NotNull @NlsSafe String myPresentablePackageName;
    private NodeJsInterpreterField myInterpreterField;
    private NodePackageField myPackageField;

    /**
     * Returns null until buildUI installs the module content root supplier; with null, validate
     * skips the WSL and project path checks.
     */
    private Supplier<String> myProjectRootPathSupplier = () -> null;

    public NpmPackageGeneratorPeer() {
      // Both fields must be assigned before createPanel, which reads the package names and label
      // text.
      myPackageNames = packageNames();
      myPresentablePackageName = presentablePackageName();
      myPanel = createPanel();
    }

    protected NodePackageField getPackageField() {
      return myPackageField;
    }

    protected JPanel createPanel() {
      // Both fields are built against the default project, since the new project does not exist
      // yet.
      myInterpreterField = createAndInitInterpreterField(ProjectManager.getInstance().getDefaultProject());
      myPackageField = createAndInitPackageField(myInterpreterField);

      final JPanel panel = new JPanel(new VerticalFlowLayout());

      final LabeledComponent<?> langContextComboMain = LabeledComponent.create(
        myInterpreterField, NodeJsInterpreterField.getLabelTextForComponent(), BorderLayout.WEST
      );
      final LabeledComponent<?> frameworkComboMain = LabeledComponent.create(
        myPackageField, myPresentablePackageName, BorderLayout.WEST
      );
      // Anchoring the package label to the interpreter label aligns the two rows.
      frameworkComboMain.setAnchor(langContextComboMain);
      panel.add(langContextComboMain);
      panel.add(frameworkComboMain);

      return panel;
    }

    private @NotNull NodeJsInterpreterField createAndInitInterpreterField(Project project) {
      final NodeDownloadableInterpreterType downloadableType = NodeDownloadableInterpreterType.getInstance();
      // Download is offered only when the generator allows it and the downloadable interpreter
      // type is active.
      final boolean withDownload = allowDownload() && downloadableType.isActive();
      // Anonymous subclass that marks the field as editing the default project's interpreter.
      final NodeJsInterpreterField result = new NodeJsInterpreterField(project, true, withDownload) {
        @Override
        public boolean isDefaultProjectInterpreterField() {
          return true;
        }
      };

      if (withDownload) {
        Collection<? extends NodeJsInterpreter> interpreters = downloadableType.getInterpreters();
        // With download enabled the first downloadable interpreter is preselected; otherwise the
        // default project's configured interpreter is used.
        NodeJsInterpreterRef interpreterRef = NodeJsInterpreterRef.create(interpreters.iterator().next());
        result.setInterpreterRef(interpreterRef);
      } else {
        NodeJsInterpreterManager interpreterManager = NodeJsInterpreterManager.getInstance(project);
        result.setInterpreterRef(interpreterManager.getInterpreterRef());
      }

      return result;
    }

    @NotNull
    protected NodePackageField createAndInitPackageField(@NotNull NodeJsInterpreterField interpreterField) {
      List<NpxPackageDescriptor.NpxCommand> npxCommands = getNpxCommands();
      // Reads myInterpreterField, which createPanel assigns before calling this, so it is the same
      // field passed as interpreterField there.
      NodePackageField result = new NodePackageField(myInterpreterField, new NpxPackageDescriptor(myPackageNames, npxCommands), null);
      // The interpreter is taken now, so the background search uses the selection at creation
      // time, not later changes.
      NodeJsInterpreter interpreter = myInterpreterField.getInterpreter();

      // Kept disabled until the preferred package has been computed off the EDT.
      result.setEnabled(false);
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        NodePackage pkg = calcPreferredPackage(npxCommands, interpreter);
        // ModalityState.any lets the update run while the modal wizard is open; it is dropped once
        // the field's project is disposed.
        ApplicationManager.getApplication().invokeLater(() -> {
          result.setEnabled(true);
          result.setSelected(pkg);
        }, ModalityState.any(), interpreterField.getProject().getDisposed());
      });
      return result;
    }

    /**
     * Tries the first npx command and uses it if available for this interpreter; otherwise, or
     * with no npx commands at all, searches for an installed package by the configured names.
     */
    private @NotNull NodePackage calcPreferredPackage(@NotNull List<NpxPackageDescriptor.NpxCommand> npxCommands, @Nullable NodeJsInterpreter interpreter) {
      NpxPackageDescriptor.NpxCommand npxCommand = ContainerUtil.getFirstItem(npxCommands);
      if (null != npxCommand) {
        NpxPackageDescriptor.NpxNodePackage npxPackage = NpxPackageDescriptor.createIfAvailable(interpreter, npxCommand);
        if (null != npxPackage) {
          return npxPackage;
        }
      }
      return NodePackage.findPreferredPackage(myInterpreterField.getProject(), myPackageNames, interpreter);
    }

    @Override
    public @NotNull JComponent getComponent() {
      return myPanel;
    }

    @Override
    public void buildUI(@NotNull SettingsStep settingsStep) {
      ModuleNameLocationSettings moduleNameLocationSettings = settingsStep.getModuleNameLocationSettings();
      if (moduleNameLocationSettings != null) {
        // From here on validate can check the interpreter against the module content root the user
        // types.
        myProjectRootPathSupplier = moduleNameLocationSettings::getModuleContentRoot;
      }
      settingsStep.addSettingsField(NodeJsInterpreterField.getLabelTextForComponent(), myInterpreterField);
      // Mnemonic ampersands are replaced before the name is used as a settings label.
      settingsStep.addSettingsField(UIUtil.replaceMnemonicAmpersand(myPresentablePackageName), myPackageField);
    }

    @Override
    public @NotNull Settings getSettings() {
      // Built from the fields' current state each time it is called, so it reflects the latest
      // selection.
      return new Settings(
        myInterpreterField.getInterpreterRef(),
        myPackageField.getSelectedRef(),
        myPackageField.getSelected()
      );
    }

    @Override
    public @Nullable ValidationInfo validate() {
      // Checks run in a fixed order and the first failure is returned: missing interpreter, WSL
      // mismatch, interpreter's own check, package, then project path.
      NodeJsInterpreter interpreter = myInterpreterField.getInterpreter();
      if (interpreter == null) {
        return new ValidationInfo(JavaScriptBundle.message("dialog.message.node.interpreter.unspecified.error.text"), myInterpreterField);
      }

      String projectRootPath = myProjectRootPathSupplier.get();
      if (projectRootPath != null) {
        String errorMessage = validateInterpreterIsSuitableForProjectPath(interpreter, projectRootPath);
        if (errorMessage != null) {
          return new ValidationInfo(errorMessage, myInterpreterField);
        }
      }

      String message = interpreter.validate(null);
      if (message != null) {
        return new ValidationInfo(message, myInterpreterField);
      }

      // The package error is attached to the package field so the wizard points the user there.
      NodePackage pkg = myPackageField.getSelected();
      String packageError = pkg.validateAndGetErrorMessage(
        UIUtil.replaceMnemonicAmpersand(myPresentablePackageName),
        null,
        interpreter);
      if (packageError != null) {
        return new ValidationInfo(packageError, myPackageField);
      }

      // The subclass hook only runs when a project root path is known; its message is not tied to
      // any field.
      String projectPathError = projectRootPath != null ? validateProjectPath(projectRootPath) : null;
      if (projectPathError != null) {
        return new ValidationInfo(projectPathError);
      }
      return null;
    }

    private static @Nullable @Nls String validateInterpreterIsSuitableForProjectPath(@NotNull NodeJsInterpreter interpreter,
                                                                                     @NotNull String projectRootPath) {
      // Only Windows UNC paths into a WSL distribution are checked; every other path passes.
      if (SystemInfo.isWindows) {
        WslPath projectRootWslPath = WslPath.parseWindowsUncPath(projectRootPath);
        if (projectRootWslPath != null) {
          // A project inside WSL needs a WSL interpreter, and that interpreter must belong to the
          // same distribution as the project path.
          if (!(interpreter instanceof WslNodeInterpreter)) {
            return JavaScriptBundle.message("dialog.message.node.interpreter.must.be.located.in.wsl");
          }
          if (!projectRootWslPath.getDistributionId().equals(((WslNodeInterpreter)interpreter).getWslDistributionId())) {
            return JavaScriptBundle.message("dialog.message.node.interpreter.is.located.in.another.wsl.distribution");
          }
        }
      }
      return null;
    }

    @Override
    public boolean isBackgroundJobRunning() {
      // The peer never reports a running background job, even while the preferred package is being
      // searched.
      return false;
    }

    @Override
    public void addSettingsListener(@NotNull SettingsListener listener) {
      // Each interpreter change or package selection re-runs validate and reports whether the
      // settings are currently valid.
      myInterpreterField.addChangeListener((ignored) -> listener.stateChanged(validate() == null));
      myPackageField.addSelectionListener(ignored -> listener.stateChanged(validate() == null));
      // Reports the current state right away, so the listener does not wait for the first change.
      listener.stateChanged(validate() == null);
    }
  }

  /**
   * Carries the wizard's choice to generateProject: the interpreter ref and the package, which
   * generateApp runs.
   */
  public static class Settings extends UserDataHolderBase {
    public final NodeJsInterpreterRef myInterpreterRef;
    public final NodePackageRef myPackageRef;
    public final NodePackage myPackage;

    public Settings(@NotNull NodeJsInterpreterRef interpreterRef, @NotNull NodePackage pkg) {
      myInterpreterRef = interpreterRef;
      // Creates a package ref from the package when the caller has none.
      myPackageRef = NodePackageRef.create(pkg);
      myPackage = pkg;
    }

    /**
     * Used by the peer, which passes the field's selected ref and package separately.
     */
    public Settings(@NotNull NodeJsInterpreterRef interpreterRef, @NotNull NodePackageRef pkgRef, @NotNull NodePackage pkg) {
      myInterpreterRef = interpreterRef;
      myPackageRef = pkgRef;
      myPackage = pkg;
    }
  }

  protected @NotNull File workingDir(Settings settings, @NotNull VirtualFile baseDir) {
    // In temp mode each call makes a new temp directory; otherwise the generator runs directly in
    // baseDir.
    return generateInTemp() ? Files.createTempDir() : VfsUtilCore.virtualToIoFile(baseDir);
  }

  protected boolean generateInTemp() {
    // When overridden to return true, workingDir uses a temp directory and postInstall copies the
    // result into baseDir.
    return false;
  }

  protected @NlsContexts.DialogMessage String validateProjectPath(@NotNull String projectRootPath) {
    // Null means the path is acceptable; a message makes validate fail.
    return null;
  }

  public static boolean isGenerating(@NotNull Project project) {
    // TRUE.equals treats an unset (null) flag as not generating.
    return Boolean.TRUE.equals(GENERATING.get(project));
  }

  protected boolean allowDownload() {
    // When false, the interpreter field offers no download and starts with the default project's
    // interpreter.
    return true;
  }
}
