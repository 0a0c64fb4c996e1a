/*
 * Queues package.json files and runs the package manager's install command for them one at a time,
 * each in a run console tab. runAndShowConsole adds files to a per-project queue kept in project
 * user data, and starts installNext only when no install chain is marked as running. Each install
 * runs through an ad hoc npm run configuration whose process is tagged with its package.json. When
 * the process ends, the affected directories are refreshed, listeners are notified, and the next
 * file is scheduled only on a zero exit code. The nested Root action installs the project
 * directory's package.json.
 */
package com.intellij.javascript.nodejs.npm;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.TerminateRemoteProcessDialog;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.execution.ui.RunContentManagerImpl;
import com.intellij.icons.AllIcons;
import com.intellij.ide.ProcessCloseConfirmation;
import com.intellij.ide.file.BatchFileChangeListener;
import com.intellij.javascript.debugger.CommandLineDebugConfigurator;
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.JSDisposable;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.buildTools.base.JsbtUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmConfigurationType;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfiguration;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunProfileState;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunSettings;
import com.intellij.model.SideEffectGuard;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.util.BackgroundTaskUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstallNodeLocalDependenciesAction extends DumbAwareAction {
  /**
   * Pending package.json files, shared by all calls for one project; created on first use and
   * removed once installNext finds it empty.
   */
  private static final Key<@NotNull Queue<VirtualFile>> QUEUE_KEY = Key.create("package.json queue to install");
  /**
   * Set on each install process handler so a later install of the same file can find and reuse
   * that handler's run tab.
   */
  private static final Key<@NotNull VirtualFile> CONTEXT_PACKAGE_JSON_KEY = Key.create("package.json associated with package.json");
  /**
   * Non-null while an install chain is active; cleared on an empty queue, a start failure, a
   * cancelled terminate dialog or a non-zero exit, so the next runAndShowConsole can start a new
   * chain.
   */
  private static final Key<Boolean> INSTALLING_KEY = Key.create("package.json install in progress");

  public InstallNodeLocalDependenciesAction() {
    // No description text is given; the install icon is reused for the run configuration tab.
    super(JavaScriptBundle.messagePointer("action.InstallNodeLocalDependencies.text"), Presentation.NULL_STRING,
          AllIcons.Actions.Install);
  }

  @Override
  public @NotNull List<Supplier<@Nls String>> getSynonyms() {
    // One search synonym per package manager, built lazily, so the action can be found whichever
    // of the three the user types.
    return List.of(
      () -> getActionNameByPackageManager("npm"),
      () -> getActionNameByPackageManager("yarn"),
      () -> getActionNameByPackageManager("pnpm")
    );
  }

  private static @NotNull @Nls String getActionNameByPackageManager(@NotNull String packageName) {
    // Single quotes in the localized message are stripped, presumably quotes around the command,
    // so the synonym is plain text.
    return JavaScriptBundle.message("node.js.quickfix.run.command",
                                    NpmManager.getNpmCommandPresentableText(NodePackageRef.create(packageName), NpmCommand.INSTALL)).replace("'", "");
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    List<VirtualFile> packageJsonFiles = getPackageJsonFiles(e);
    // Shown only when there is a project and at least one valid package.json is selected.
    boolean show = project != null && !packageJsonFiles.isEmpty();
    e.getPresentation().setEnabledAndVisible(show);
    if (show) {
      // The label names the package manager configured for this project rather than a fixed npm.
      e.getPresentation().setText(JavaScriptBundle.message("node.js.quickfix.run.command", NpmManager.getInstance(project).getNpmInstallPresentableText()));
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread, so getPackageJsonFiles and the text lookup must not need
    // the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    List<VirtualFile> packageJsonFiles = getPackageJsonFiles(e);
    if (project != null && !packageJsonFiles.isEmpty()) {
      runAndShowConsole(project, packageJsonFiles);
    }
  }

  /**
   * Keeps only valid package.json files from the selection; no selection data gives an empty list,
   * which hides the action.
   */
  protected @NotNull List<VirtualFile> getPackageJsonFiles(@NotNull AnActionEvent e) {
    VirtualFile[] data = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    if (data == null) {
      return Collections.emptyList();
    }
    return ContainerUtil.filter(data, packageJsonFile -> PackageJsonUtil.isPackageJsonFile(packageJsonFile) && packageJsonFile.isValid());
  }

  public static void runAndShowConsole(@NotNull Project project, @NotNull VirtualFile packageJson) {
    runAndShowConsole(project, Collections.singletonList(packageJson));
  }

  public static void runAndShowConsole(@NotNull Project project, @NotNull List<VirtualFile> packageJsonFiles) {
    // Refuses to run when execution side effects are disallowed in the current context.
    SideEffectGuard.checkSideEffectAllowed(SideEffectGuard.EffectType.EXEC);
    Queue<VirtualFile> queue = project.getUserData(QUEUE_KEY);
    if (queue == null) {
      queue = new LinkedList<>();
      project.putUserData(QUEUE_KEY, queue);
    }
    // Duplicates are not filtered, so a file queued twice is installed twice.
    queue.addAll(packageJsonFiles);
    // If a chain is already running, the new files wait in the queue until the running chain
    // reaches them.
    if (project.getUserData(INSTALLING_KEY) == null) {
      project.putUserData(INSTALLING_KEY, Boolean.TRUE);
      // Deferred to the UI thread outside modal dialogs, because installNext touches documents and
      // may show a dialog.
      ApplicationManager.getApplication().invokeLater(() -> installNext(project), ModalityState.nonModal());
    }
  }

  /**
   * Takes one file per call: runAndShowConsole schedules installNext only when no install is in
   * progress, and after that only a successful install schedules the next. An empty or absent queue removes the key,
   * so the next runAndShowConsole starts a fresh queue.
   */
  private static void installNext(@NotNull Project project) {
    Queue<VirtualFile> queue = project.getUserData(QUEUE_KEY);
    VirtualFile packageJson = queue != null ? queue.poll() : null;
    if (packageJson == null) {
      project.putUserData(QUEUE_KEY, null);
      project.putUserData(INSTALLING_KEY, null);
      return;
    }

    // Unsaved edits to package.json are written to disk first so the install sees them.
    saveFile(packageJson);
    // The title is computed in a non-blocking read action off the UI thread; a null title,
    // returned for a disposed project, skips the install.
    ReadAction.nonBlocking(() -> getTitle(project, packageJson))
      .finishOnUiThread(ModalityState.nonModal(), title -> {
        if (title != null) {
          installDepsForPackageJson(project, packageJson, title);
        }
      }).submit(AppExecutorUtil.getAppExecutorService());
  }

  private static void installDepsForPackageJson(@NotNull Project project, @NotNull VirtualFile packageJson, @NotNull String title) {
    // Anonymous configuration that hooks process start so the handler can be tagged and listened
    // to.
    NpmRunConfiguration runConfiguration = new NpmRunConfiguration(project, NpmConfigurationType.getInstance(), title) {
      @Override
      public @NotNull Icon getIcon() {
        return AllIcons.Actions.Install;
      }

      @Override
      public @NotNull RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        return new NpmRunProfileState(this, environment) {
          @Override
          public @NotNull ProcessHandler startProcess(@Nullable CommandLineDebugConfigurator configurator)
            throws ExecutionException {
            try {
              // startProcess is where the tagging and termination listener are attached;
              // onProcessStarted may itself throw.
              ProcessHandler processHandler = super.startProcess(configurator);
              onProcessStarted(project, processHandler, packageJson);
              return processHandler;
            }
            catch (ExecutionException ex) {
              // Clearing the flag lets a later runAndShowConsole start a fresh chain; files still
              // in the queue stay there.
              project.putUserData(INSTALLING_KEY, null);
              throw ex;
            }
          }

          @Override
          protected void onNpmPackageBecomeValid() {
            // Re-queues this same package.json once the package manager package becomes usable.
            runAndShowConsole(project, packageJson);
          }
        };
      }
    };

    runConfiguration.setRunSettings(NpmRunSettings.builder()
                                      .setPackageJsonPath(packageJson.getPath())
                                      .setCommand(NpmCommand.INSTALL)
                                      .build());
    ExecutionEnvironmentBuilder builder = new ExecutionEnvironmentBuilder(project, DefaultRunExecutor.getRunExecutorInstance())
      .runProfile(runConfiguration);
    // Looks for a run tab whose process is still running an install of this very package.json.
    RunContentDescriptor otherDescriptor = ContainerUtil.find(RunContentManager.getInstance(project).getAllDescriptors(), descriptor -> {
      ProcessHandler handler = descriptor.getProcessHandler();
      if (handler != null && packageJson.equals(handler.getUserData(CONTEXT_PACKAGE_JSON_KEY)) && !handler.isProcessTerminated()) {
        return true;
      }
      return false;
    });
    if (otherDescriptor != null) {
      ProcessHandler otherProcessHandler = otherDescriptor.getProcessHandler();
      if (otherProcessHandler != null) {
        // Asks the existing process to use the default stop behaviour before the terminate dialog
        // is shown.
        otherProcessHandler.putUserData(RunContentManagerImpl.ALWAYS_USE_DEFAULT_STOPPING_BEHAVIOUR_KEY, true);
        ProcessCloseConfirmation result = TerminateRemoteProcessDialog.show(project, title, otherProcessHandler);
        // A null result means the user declined to stop the running install, so this chain ends
        // here.
        if (result == null) {
          project.putUserData(INSTALLING_KEY, null);
          return;
        }
      }
      // The new run takes over the old tab instead of opening another one.
      builder.contentToReuse(otherDescriptor);
    }
    // restartRunProfile stops any process in the reused tab and then starts the new one.
    ExecutionManager.getInstance(project).restartRunProfile(builder.build());
  }

  private static @Nullable String getTitle(@NotNull Project project, @NotNull VirtualFile packageJson) {
    if (project.isDisposed()) {
      return null;
    }
    // For example, with install text X and a package.json in web/app, the title becomes "X in
    // web/app"; a file with no parent gets just X.
    String title = NpmManager.getInstance(project).getNpmInstallPresentableText();
    VirtualFile dir = packageJson.getParent();
    if (dir != null) {
      String relativePath = JsbtUtil.getRelativePath(project, dir);
      title += " in " + relativePath;
    }
    return title;
  }

  private static void saveFile(@NotNull VirtualFile file) {
    FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    Document doc = fileDocumentManager.getDocument(file);
    if (doc != null) {
      fileDocumentManager.saveDocument(doc);
    }
  }

  private static void onProcessStarted(@NotNull Project project, @NotNull ProcessHandler processHandler, @NotNull VirtualFile packageJson)
    throws ExecutionException {
    // Lets the duplicate search in installDepsForPackageJson find this handler later.
    processHandler.putUserData(CONTEXT_PACKAGE_JSON_KEY, packageJson);
    // The returned runnable marks the external update as finished and is run from the termination
    // listener.
    Runnable done = PackageJsonDependenciesExternalUpdateManager.getInstance(project).externalUpdateStarted(packageJson, null);
    NodePackageRef npmRef = NpmManager.getInstance(project).getPackageRef();
    String activityName = NpmManager.getNpmCommandPresentableText(npmRef, NpmCommand.INSTALL);
    // Paired with batchChangeCompleted once the refresh after termination is done.
    BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeStarted(project, activityName);
    VirtualFile workingDirectory = packageJson.getParent();
    // Thrown after the notifications above have started; startProcess catches it and clears the
    // install flag.
    if (workingDirectory == null) {
      throw new ExecutionException(JavaScriptBundle.message("dialog.message.cannot.determine.package.json.directory"));
    }
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // Everything that depends on the installed files waits for the file system refresh to
        // finish.
        doWhenRefreshed(project, workingDirectory, () -> {
          BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeCompleted(project);
          done.run();
          DaemonCodeAnalyzer.getInstance(project).restart();
          // Only a successful install continues the chain; on failure the flag is cleared and the
          // remaining files stay queued.
          if (event.getExitCode() == 0) {
            scheduleNextInstall(project);
          }
          else {
            project.putUserData(INSTALLING_KEY, null);
          }
        });
      }
    });
  }

  /**
   * Refreshing 300 ms after termination leaves the process a moment to finish writing files.
   */
  private static void doWhenRefreshed(@NotNull Project project, @NotNull VirtualFile dir, @NotNull Runnable onDone) {
    // refresh the affected directories after a short delay
    AppExecutorUtil.getAppScheduledExecutorService().schedule(() -> processJsonDirsOnRefresh(project, dir, onDone),
                                                              300, TimeUnit.MILLISECONDS);
  }

  /**
   * Refreshes the install directory plus the parent directory of every package.json reported by
   * processUpPackageJsonFiles, then runs onDone once. With three distinct directories, count
   * starts at 3 and onDone runs in the third refresh callback. If the project is disposed first,
   * onDone never runs.
   */
  private static void processJsonDirsOnRefresh(@NotNull Project project, @NotNull VirtualFile dir, @NotNull Runnable onDone) {
    ReadAction.run(() -> {
      if (project.isDisposed()) {
        return;
      }
      Set<VirtualFile> refreshDirs = new HashSet<>();
      refreshDirs.add(dir);
      PackageJsonUtil.processUpPackageJsonFiles(project, dir, packageJsonFile -> {
        ContainerUtil.addIfNotNull(refreshDirs, packageJsonFile.getParent());
        return true;
      });
      // Callbacks may finish in any order, so a shared counter rather than the loop decides which
      // one is last.
      AtomicInteger count = new AtomicInteger(refreshDirs.size());
      for (VirtualFile refreshDir : refreshDirs) {
        // Asynchronous, recursive refresh of each directory.
        refreshDir.refresh(true, true, () -> {
          if (count.decrementAndGet() == 0 && !project.isDisposed()) {
            onDone.run();
          }
        });
      }
    });
  }

  private static void scheduleNextInstall(@NotNull Project project) {
    // The next install waits 2000 ms on the UI thread, and the alarm is tied to a project
    // disposable, so it is dropped if the project closes.
    new Alarm(Alarm.ThreadToUse.SWING_THREAD, JSDisposable.getInstance(project))
      .addRequest(() -> installNext(project), 2000);
  }

  /**
   * Targets only the package.json directly in the guessed project directory, whatever is selected.
   */
  public static class Root extends InstallNodeLocalDependenciesAction {
    @Override
    protected @NotNull List<VirtualFile> getPackageJsonFiles(@NotNull AnActionEvent e) {
      // Throws when there is no project; update checks the project before calling this.
      Project project = Objects.requireNonNull(e.getProject());
      VirtualFile root = ProjectUtil.guessProjectDir(project);
      // Empty list when no package.json is found there, otherwise a single item.
      return ContainerUtil.createMaybeSingletonList(PackageJsonUtil.findChildPackageJsonFile(root));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      // With no project, the lookup is skipped and the action is hidden.
      VirtualFile packageJson = project != null ? getRootPackageJson(e) : null;
      if (packageJson == null) {
        e.getPresentation().setEnabledAndVisible(false);
      }
      else {
        // The label shows both the install command and where the root package.json is.
        e.getPresentation().setText(JavaScriptBundle.message("action.InstallNodeLocalDependencies$Root.text",
                                                             NpmManager.getInstance(project).getNpmInstallPresentableText(),
                                                             JsbtUtil.getRelativePath(project, packageJson)));
      }
    }

    private @Nullable VirtualFile getRootPackageJson(@NotNull AnActionEvent e) {
      VirtualFile packageJson = ContainerUtil.getFirstItem(getPackageJsonFiles(e));
      // Returns the root file only when the selection does not already contain it; in that case
      // the base action already covers it and Root hides.
      return packageJson != null && !super.getPackageJsonFiles(e).contains(packageJson) ? packageJson : null;
    }
  }
}
