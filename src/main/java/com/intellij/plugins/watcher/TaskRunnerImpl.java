/*
 * Runs configured watcher tasks as external processes when files in one project change, and feeds
 * their results back into the IDE. runTasksForFile splits tasks by whether their arguments or
 * working directory mention a file macro. It debounces the file-independent group and schedules
 * the rest; doRunTasksForFile then turns each group into per-file jobs. At most ten jobs run at
 * once, and the rest wait in a queue that drains as jobs finish or when a batch file change ends.
 * Each task builds its command line under a read action and runs in a background task, after which
 * output is parsed into problems, a run tab is shown or closed, output files are refreshed and
 * extension handlers are notified. Failures while building the command line or expanding macros
 * disable the watcher and post a notification.
 */
package com.intellij.plugins.watcher;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunContentExecutor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ExecutionManagerImpl;
import com.intellij.execution.process.BaseOSProcessHandler;
import com.intellij.execution.process.CapturingAnsiEscapesAwareProcessHandler;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslMacroPathConverter;
import com.intellij.execution.wsl.WslPath;
import com.intellij.ide.file.BatchFileChangeListener;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.MacroManager;
import com.intellij.ide.macro.MacroPathConverter;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.command.undo.UndoUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;
import com.intellij.plugins.watcher.config.BackgroundTaskConsumer;
import com.intellij.plugins.watcher.config.BackgroundTaskFilterFactory;
import com.intellij.plugins.watcher.config.FileDependencyFinder;
import com.intellij.plugins.watcher.config.FileTypeBackgroundTaskConsumer;
import com.intellij.plugins.watcher.config.OutputFilesHandler;
import com.intellij.plugins.watcher.config.WatchersConfigurable;
import com.intellij.plugins.watcher.config.ui.NewWatcherDialog;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.plugins.watcher.problems.TaskProblemDescription;
import com.intellij.plugins.watcher.problems.TaskProblemFinder;
import com.intellij.plugins.watcher.util.HistoryProcessListener;
import com.intellij.plugins.watcher.util.TaskUtils;
import com.intellij.plugins.watcher.util.WatchedFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.tools.FilterInfo;
import com.intellij.tools.Tool;
import com.intellij.util.Alarm;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.PsiErrorElementUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

public final class TaskRunnerImpl extends TaskRunner {
  private static final Logger LOG = Logger.getInstance(TaskRunner.class);
  /**
   * Stored on the process handlers of run tabs this runner opens, holding the task name and the
   * source file path, so later runs and dispose can find those tabs again.
   */
  private static final Key<Pair<String, String>> TASK_NAME_AND_FILE_PATH_KEY = Key.create("task.name.and.file.path.key");
  /**
   * Cap on the size of jobsInProgress; a job that arrives while the cap is reached goes to
   * jobsInQueue instead.
   */
  private static final int MAX_RUNNING_JOBS = 10;
  /**
   * Debounce delay in milliseconds for file-independent tasks; a new request for the same task
   * list cancels the pending one, so a burst of changes inside this window yields a single run.
   */
  private static final int FILE_INDEPENDENT_WATCHER_DELAY = 1000;

  /**
   * At most one running job per file. A newer job for the same file replaces the entry without
   * being started; the finishing job's remove(file, job) then fails, and the stored job is run in
   * its place.
   */
  private final ConcurrentMap<VirtualFile, Pair<DataContext, List<TaskOptions>>> jobsInProgress = new ConcurrentHashMap<>();
  /**
   * Jobs deferred because the cap was reached or a batch change was in progress, polled in FIFO
   * order by processQueue.
   */
  private final ConcurrentLinkedQueue<Pair<DataContext, List<TaskOptions>>> jobsInQueue = new ConcurrentLinkedQueue<>();

  private final TaskProblemsHolder myProblemsHolder = new TaskProblemsHolder();
  /**
   * URLs of output files whose refresh is under way; refreshOutput adds each one before refreshing
   * and removes it in the refresh callback or right away.
   */
  private final Set<String> myFilesInRefreshState = ConcurrentCollectionFactory.createConcurrentSet();
  private final Project myProject;
  /**
   * Owned by this runner as its parent disposable; it uses the Swing thread in unit test mode and
   * a pooled thread otherwise, so tests see scheduled work on the EDT.
   */
  private final Alarm myTasksScheduler = new Alarm(ApplicationManager.getApplication().isUnitTestMode()
                                                   ? Alarm.ThreadToUse.SWING_THREAD
                                                   : Alarm.ThreadToUse.POOLED_THREAD, this);
  /**
   * Pending debounced runnable for each list of file-independent tasks; the key is compared by
   * list equality, so the same tasks in the same order share one entry.
   */
  private final Map<List<TaskOptions>, Runnable> myFileIndependentTasksToRunnableMap =
    Collections.synchronizedMap(new HashMap<>());

  /**
   * Output-file refreshes started but not yet finished; isBusy reports busy while this is above
   * zero.
   */
  private final AtomicInteger myPendingRefreshes = new AtomicInteger(0);
  /**
   * Set by MyBatchFileChangeListener; while true, new jobs are queued instead of started, and
   * finishing jobs do not drain the queue.
   */
  private volatile boolean myBatchFileChangeInProgress;

  public TaskRunnerImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public TaskProblemsHolder getProblemsHolder() {
    return myProblemsHolder;
  }

  @Override
  public boolean inRefreshState(@NotNull String fileUrl) {
    // The URL must be in the form made by VfsUtilCore.pathToUrl, because that is how refreshOutput
    // adds entries.
    return myFilesInRefreshState.contains(fileUrl);
  }

  @Override
  public void runTasksForFile(DataContext mainDataContext, @NotNull List<? extends TaskOptions> allOptions) {
    List<TaskOptions> fileSpecificOptions = new ArrayList<>(allOptions.size());
    List<TaskOptions> fileIndependentOptions = new ArrayList<>(allOptions.size());
    for (TaskOptions task : allOptions) {
      if (dependOnFile(task)) {
        fileSpecificOptions.add(task);
      }
      else {
        fileIndependentOptions.add(task);
      }
    }

    if (!fileIndependentOptions.isEmpty()) {
      // Replaces any pending run of the same task list, so only the latest request survives the
      // delay. Example: three saves within 1000 ms leave one run, using the data context of the
      // third save.
      Runnable oldRunnable = myFileIndependentTasksToRunnableMap.remove(fileIndependentOptions);
      if (oldRunnable != null) {
        myTasksScheduler.cancelRequest(oldRunnable);
      }

      Runnable newRunnable = () -> {
        // The entry is removed when the runnable fires, so the map holds only runs that are still
        // pending.
        myFileIndependentTasksToRunnableMap.remove(fileIndependentOptions);
        doRunTasksForFile(mainDataContext, fileIndependentOptions);
      };

      myFileIndependentTasksToRunnableMap.put(fileIndependentOptions, newRunnable);
      // In tests the runnable is still registered and runs immediately, removing its own entry
      // again.
      if (!ApplicationManager.getApplication().isUnitTestMode()) {
        myTasksScheduler.addRequest(newRunnable, FILE_INDEPENDENT_WATCHER_DELAY);
      }
      else {
        newRunnable.run();
      }
    }

    if (!fileSpecificOptions.isEmpty()) {
      if (!ApplicationManager.getApplication().isUnitTestMode()) {
        // File-specific tasks use zero delay and are never cancelled, so every request for them
        // results in a run.
        myTasksScheduler.addRequest(() -> doRunTasksForFile(mainDataContext, fileSpecificOptions), 0);
      }
      else {
        doRunTasksForFile(mainDataContext, fileSpecificOptions);
      }
    }
  }

  @Override
  public boolean isBusy() {
    // Busy while any scheduled request, running job, queued job or unfinished output refresh
    // remains.
    return !myTasksScheduler.isEmpty() || !jobsInProgress.isEmpty() || !jobsInQueue.isEmpty() || myPendingRefreshes.get() > 0;
  }

  private void doRunTasksForFile(DataContext mainDataContext, List<? extends TaskOptions> allOptions) {
    Project project = CommonDataKeys.PROJECT.getData(mainDataContext);
    // The data context must belong to the project this runner serves.
    LOG.assertTrue(project == myProject);
    VirtualFile initialFile = CommonDataKeys.VIRTUAL_FILE.getData(mainDataContext);
    // A missing or stale file produces no jobs at all.
    if (initialFile == null || !initialFile.isValid()) return;

    LOG.debug(jobsInProgress.size() + " jobs are running at the moment.");
    // Maps each target file (the changed file itself, or the roots found for it) to the tasks that
    // should run on it.
    Map<VirtualFile, List<TaskOptions>> data = computeFilesAndTasksToPerform(myProject, initialFile, allOptions);

    for (Map.Entry<VirtualFile, List<TaskOptions>> entry : data.entrySet()) {
      VirtualFile file = entry.getKey();
      List<TaskOptions> options = entry.getValue();
      // Each job gets a context whose VIRTUAL_FILE is the target file, overriding the changed file
      // while keeping the other data of the main context.
      DataContext dataContext = SimpleDataContext.getSimpleContext(CommonDataKeys.VIRTUAL_FILE, file, mainDataContext);
      Pair<DataContext, List<TaskOptions>> job = Pair.create(dataContext, options);

      // Starts a job only outside a batch change and under the cap. If put returns an older job,
      // that job is still running, so the new one just replaces it. Example: J1 running for A and
      // J2 arrives; J2 is stored, and when J1 finishes, remove(A, J1) fails and J2 is run.
      if (!myBatchFileChangeInProgress && jobsInProgress.size() < MAX_RUNNING_JOBS) {
        if (jobsInProgress.put(file, job) == null) {
          runTasksForFileImpl(job);
        }
        else {
          LOG.debug("Queue " + file.getName());
        }
      }
      else {
        LOG.debug("Suspend " + file.getName());
        jobsInQueue.add(job);
      }
    }
  }

  /**
   * Groups tasks by the file they run on. File-independent tasks target the initial file, and
   * file-dependent tasks target every root returned by TaskUtils.findRoots. A target is skipped
   * when TaskUtils.extractCreatedTaskName returns the task's own name for it, or when the task
   * checks syntax errors and the file has any.
   */
  private static Map<VirtualFile, List<TaskOptions>> computeFilesAndTasksToPerform(@NotNull Project project,
                                                                                   @NotNull VirtualFile initialFile,
                                                                                   @NotNull List<? extends TaskOptions> options) {
    Map<VirtualFile, List<TaskOptions>> result = new HashMap<>();
    for (TaskOptions option : options) {
      // A null name becomes empty, so the name comparisons below never receive null.
      String optionName = StringUtil.notNullize(option.getName());
      if (!dependOnFile(option)) {
        // Skips the task when the initial file itself carries this task's name per
        // extractCreatedTaskName.
        if (optionName.equals(TaskUtils.extractCreatedTaskName(initialFile))) {
          continue;
        }
        LOG.debug("Options don't depend on any file " + options);
        if (option.isCheckSyntaxErrors() && PsiErrorElementUtil.hasErrors(project, initialFile)) {
          LOG.debug(initialFile.getName() + " has syntax errors. Skip task " + optionName);
          continue;
        }
        addTask(result, initialFile, option);
      }
      else {
        // A file-dependent task may fan out to several root files, each of which becomes its own
        // job entry.
        List<VirtualFile> roots = TaskUtils.findRoots(initialFile, project, option);
        for (VirtualFile rootFile : roots) {
          if (optionName.equals(TaskUtils.extractCreatedTaskName(rootFile))) {
            continue;
          }
          if (option.isCheckSyntaxErrors() && PsiErrorElementUtil.hasErrors(project, rootFile)) {
            LOG.debug(rootFile.getName() + " has syntax errors. Skip task " + optionName);
            continue;
          }
          addTask(result, rootFile, option);
        }
      }
    }
    return result;
  }

  /**
   * A task is file-dependent when its arguments or working directory contain either prefix as a
   * plain substring, with null counting as empty. The program path and the environment variables
   * are not checked.
   */
  private static boolean dependOnFile(@NotNull TaskOptions option) {
    String fileBasedMacroPrefix1 = "$File";
    String fileBasedMacroPrefix2 = "$/File";
    return StringUtil.notNullize(option.getArguments()).contains(fileBasedMacroPrefix1) ||
           StringUtil.notNullize(option.getArguments()).contains(fileBasedMacroPrefix2) ||
           StringUtil.notNullize(option.getWorkingDir()).contains(fileBasedMacroPrefix1) ||
           StringUtil.notNullize(option.getWorkingDir()).contains(fileBasedMacroPrefix2);
  }

  /**
   * Creates the list on first use, so tasks keep their input order within each file.
   */
  private static void addTask(Map<? super VirtualFile, List<TaskOptions>> result, VirtualFile file, TaskOptions option) {
    List<TaskOptions> options = result.computeIfAbsent(file, key -> new ArrayList<>());
    options.add(option);
  }

  /**
   * Starts every task of a job, with one shared countdown, so the job leaves jobsInProgress only
   * after each task has finished or been skipped. A null job, such as a missing latest job on
   * rerun, is ignored. An invalid file drops the job's entry without running tasks and without
   * draining the queue.
   */
  private void runTasksForFileImpl(@Nullable Pair<DataContext, List<TaskOptions>> job) {
    if (job == null) return;
    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(job.getFirst());
    if (file == null) return;
    if (!file.isValid()) {
      jobsInProgress.remove(file);
      return;
    }
    LOG.debug("Run tasks " + TaskUtils.getPresentableNames(job.getSecond()) + " for " + file.getName());

    // Starts at the number of tasks, and each task's removeJob counts it down. Example: with three
    // tasks, only the third completion reaches zero and ends the job.
    AtomicInteger tasksToFinish = new AtomicInteger(job.getSecond().size());
    for (TaskOptions taskOptions : job.getSecond()) {
      boolean canRun = true;
      if (dependOnFile(taskOptions)) {
        // The consumer for the file's type can refuse a file-dependent task for this file and its
        // environment; if no consumer is found, the task runs.
        FileTypeBackgroundTaskConsumer consumer = BackgroundTaskConsumer.findConsumerByFileType(file.getFileType());
        if (consumer != null && !consumer.isAvailable(file, taskOptions.getEnvData())) {
          canRun = false;
          if (LOG.isDebugEnabled()) {
            LOG.debug("Skip task " + taskOptions.getName() + " for " + file.getName());
          }
        }
      }
      if (canRun) {
        try {
          runTask(file, job, taskOptions, tasksToFinish);
        }
        catch (Throwable e) {
          LOG.info("Cannot run " + taskOptions.getName() + " file watcher", e);
        }
      }
      else {
        //don't execute actions if we can't execute them
        Runnable removeJob = createRemoveJob(file, job, tasksToFinish);
        // Counts the skipped task as finished, so the job can still reach zero.
        removeJob.run();
      }
    }
  }

  /**
   * Builds the completion callback for one task; only the call that brings the shared counter to
   * zero acts. If the map still holds this job, it is removed and the queue drains unless a batch
   * change is running. Otherwise a newer job for the file was stored meanwhile, and that job is
   * started while keeping its map entry.
   */
  @NotNull
  private Runnable createRemoveJob(@NotNull VirtualFile file,
                                   @NotNull Pair<DataContext, List<TaskOptions>> job,
                                   @NotNull AtomicInteger tasksToFinish) {
    return () -> {
      // Example: with the counter at 2, the first call leaves 1 and returns; the second reaches 0
      // and goes on.
      if(tasksToFinish.decrementAndGet() > 0) return;

      if (!jobsInProgress.remove(file, job)) {
        LOG.debug(file.getName() + " is dirty. Rerun job.");
        Pair<DataContext, List<TaskOptions>> lastJob = jobsInProgress.get(file);
        runTasksForFileImpl(lastJob);
      }
      else if (!myBatchFileChangeInProgress) {
        processQueue();
      }
    };
  }

  /**
   * Moves queued jobs into jobsInProgress until the queue is empty or the cap is hit. A queued job
   * whose file already has a running job replaces that entry without being started; the running
   * job's completion then runs it.
   */
  private void processQueue() {
    while (!jobsInQueue.isEmpty() && jobsInProgress.size() < MAX_RUNNING_JOBS) {
      Pair<DataContext, List<TaskOptions>> jobInQueue = jobsInQueue.poll();
      if (jobInQueue != null) {
        // A queued job whose context has no file is polled and dropped.
        VirtualFile virtualFile = CommonDataKeys.VIRTUAL_FILE.getData(jobInQueue.getFirst());
        if (virtualFile != null) {
          LOG.debug("Resume job " + virtualFile.getName());
          if (jobsInProgress.put(virtualFile, jobInQueue) == null) {
            runTasksForFileImpl(jobInQueue);
          }
        }
      }
    }
  }

  /**
   * Runs one task for the file. The command line is built right away, and the background process
   * is queued from an EDT runnable posted with any modality, which is dropped if this runner is
   * disposed first. Each early exit calls removeJob, so the job's counter still advances.
   */
  private void runTask(@NotNull final VirtualFile file,
                       final Pair<DataContext, List<TaskOptions>> job,
                       final TaskOptions taskOptions,
                       final AtomicInteger tasksToFinish) {
    DataContext dataContext = job.getFirst();
    final Runnable removeJob = createRemoveJob(file, job, tasksToFinish);
    // A watcher disabled in the project settings counts as done without running.
    if (!ProjectTasksOptions.getInstance(myProject).isWatcherEnabled(taskOptions)) {
      removeJob.run();
      return;
    }

    final GeneralCommandLine commandLine;
    try {
      commandLine = createCommandLine(dataContext, taskOptions);
    }
    catch (Exception e) {
      LOG.debug(e);
      disableWatcherAndNotify(e, taskOptions);
      removeJob.run();
      return;
    }

    File workingIoDir = commandLine.getWorkDirectory();
    // Resolved so that output filters and problem paths can use it; it is null when no work
    // directory is set or the local file system has no such entry.
    final VirtualFile workingDir = workingIoDir != null ? LocalFileSystem.getInstance().findFileByIoFile(workingIoDir) : null;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Checked when the runnable executes, not when it was posted: a cached document with
        // unsaved edits makes the task skip this run.
        Document document = FileDocumentManager.getInstance().getCachedDocument(file);
        if (document != null && FileDocumentManager.getInstance().isDocumentUnsaved(document)) {
          LOG.debug("Task " + taskOptions.getName() + " for " + file.getName() + " skipped because document is not saved");
          removeJob.run();
          return;
        }

        LOG.debug("Run task " + taskOptions.getName() + " for " + file.getName());

        final String progressTitle = BackgroundTaskBundle.message("progress.title.running.file.watchers");
        // A cancellable background task: run() does the process work, and onSuccess or onCancel
        // follows once it returns.
        new Task.Backgroundable(myProject, progressTitle, true) {
          // Stays null when the process could not be started, in which case handleSuccess does
          // nothing.
          private ProcessOutput output;
          private CapturingProcessHandler myProcessHandler;
          private HistoryProcessListener myHistoryProcessListener;

          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            indicator.setText(BackgroundTaskBundle.message("progress.text.running.file.watcher.0", taskOptions.getName()));
            indicator.setIndeterminate(true);
            try {
              // The capturing handler collects the output, while the history listener records
              // process events that are later handed to the run tab's handler.
              myProcessHandler = new CapturingAnsiEscapesAwareProcessHandler(commandLine);
              ProcessTerminatedListener.attach(myProcessHandler);
              myHistoryProcessListener = new HistoryProcessListener();
              myProcessHandler.addProcessListener(myHistoryProcessListener);
              // Blocks until the process exits or the indicator is cancelled.
              output = myProcessHandler.runProcessWithProgressIndicator(indicator);
            }
            catch (ExecutionException e) {
              // A start failure disables the watcher; onSuccess still follows, with output left
              // null.
              LOG.info(e);
              disableWatcherAndNotify(e, taskOptions);
            }
          }

          @Override
          public void onSuccess() {
            // The project may have been disposed while the process ran; removeJob runs either way,
            // so the job bookkeeping completes.
            if (!getProject().isDisposed()) {
              handleSuccess();
            }
            removeJob.run();
          }

          void handleSuccess() {
            if (output == null) return;

            LOG.debug(commandLine.getCommandLineString() + " exited with exit code: " + output.getExitCode());
            LOG.debug(output.getStdout());
            LOG.debug(output.getStderr());

            // Problems are parsed only when the task defines output filters and the file still
            // exists.
            if (taskOptions.getOutputFilters().length > 0 && file.isValid()) {
              processFilters(output, taskOptions, file, workingDir);
            }

            showOrHideRunWindowIfNeeded();

            TaskOptions options = taskOptions;
            // Output files are refreshed in a write action. A cancelled macro expansion disables
            // the watcher and yields an empty list, so the handlers below are still called.
            List<VirtualFile> outputFiles = WriteAction.compute(() -> {
              try {
                return refreshOutputFiles(isBadExitCode(output));
              }
              catch (Macro.ExecutionCancelledException e) {
                LOG.debug(e);
                disableWatcherAndNotify(e, options);
              }
              return Collections.emptyList();
            });
            // Each registered OutputFilesHandler receives the context, the source file, the task
            // and the refreshed outputs.
            for (OutputFilesHandler outputFilesHandler : OutputFilesHandler.EP_NAME.getExtensions()) {
              outputFilesHandler.handleRefresh(dataContext, file, taskOptions, outputFiles);
            }

            // Runs after this file's own outputs are handled, so files that depend on it get their
            // outputs refreshed as well.
            updateOutputFilesOfDependencies();
          }

          // ALWAYS opens a run tab, ERROR opens one only for a nonzero exit code, and any other
          // behavior closes the matching tab. Example: with ERROR and exit code 0 an existing tab
          // is closed; with ERROR and exit code 2 a new tab opens.
          private void showOrHideRunWindowIfNeeded() {
            Pair<String, String> taskNameAndFilePath = Pair.create(taskOptions.getName(), file.getPath());
            if (taskOptions.getExitCodeBehavior() != TaskOptions.ExitCodeBehavior.ALWAYS
                && (!isBadExitCode(output) || taskOptions.getExitCodeBehavior() != TaskOptions.ExitCodeBehavior.ERROR)) {
              RunContentDescriptor runContentDescriptor =
                ContainerUtil.find(ExecutionManagerImpl.getAllDescriptors(getProject()), descriptor -> {
                  ProcessHandler processHandler = descriptor.getProcessHandler();
                  if (processHandler == null) {
                    return false;
                  }
                  Pair<String, String> existingTaskNameAndFilePath = processHandler.getUserData(TASK_NAME_AND_FILE_PATH_KEY);
                  if (existingTaskNameAndFilePath != null &&
                      existingTaskNameAndFilePath.getSecond().equals(taskNameAndFilePath.getSecond())) {
                    if (existingTaskNameAndFilePath.getFirst().equals(taskNameAndFilePath.getFirst())) {
                      return true;
                    }
                    return !ProjectTasksOptions.getInstance(getProject())
                      .hasEnabledWatcherWithName(existingTaskNameAndFilePath.getFirst());
                  }
                  return false;
                });
              if (runContentDescriptor != null) {
                RunContentManager runContentManager = RunContentManager.getInstance(getProject());
                Executor executor = DefaultRunExecutor.getRunExecutorInstance();
                runContentManager.removeRunContent(executor, runContentDescriptor);
              }
            }
            else {
              // Wraps the already finished process in a new handler labeled with the command line,
              // and tags it with the key so later runs and dispose can find the tab.
              BaseOSProcessHandler handler = new ColoredProcessHandler(myProcessHandler.getProcess(), commandLine.getCommandLineString());
              handler.putUserData(TASK_NAME_AND_FILE_PATH_KEY, taskNameAndFilePath);
              RunContentExecutor runContentExecutor = new RunContentExecutor(getProject(), handler);
              runContentExecutor = runContentExecutor.withFocusToolWindow(false);
              // Filters from the extensions come first, then one problem-finder filter for each
              // configured regular expression, all added to the same console.
              for (BackgroundTaskFilterFactory factory : BackgroundTaskFilterFactory.EP_NAME.getExtensions()) {
                Filter filter = factory.createFilter(getProject(), file, workingDir);
                if (filter != null) {
                  runContentExecutor = runContentExecutor.withFilter(filter);
                }
              }

              for (FilterInfo filterInfo : taskOptions.getOutputFilters()) {
                TaskProblemFinder taskProblemFinder = new TaskProblemFinder(filterInfo.getRegExp(), taskOptions.getOutputSettings());
                runContentExecutor = runContentExecutor.withFilter(taskProblemFinder.getFilter(getProject(), workingDir, file));
              }

              runContentExecutor.run();
              // The recorded events are applied to the new handler only after the tab has been
              // started.
              myHistoryProcessListener.apply(handler);
            }
          }

          @Override
          public void onCancel() {
            // A cancelled run still releases its task slot.
            super.onCancel();
            removeJob.run();
          }

          // The output setting is a colon-separated list of macro paths. With exit code 0 and
          // output from stdout, stdout is written to the first path. Every path is then expanded,
          // resolved against the working directory or the source file's folder, and refreshed, and
          // paths that resolve to no file are left out. Example: "out.css:out.css.map" gives two
          // paths, and stdout goes into out.css.
          private List<VirtualFile> refreshOutputFiles(boolean badExitCode) throws Macro.ExecutionCancelledException {
            String workingDirPath = expandMacros(taskOptions.getWorkingDir(), dataContext);
            String[] outputPaths = taskOptions.getOutput().split(":");

            if (!badExitCode && taskOptions.isOutputFromStdout() && outputPaths.length > 0) {
              String pathToWrite = expandMacros(outputPaths[0], dataContext);
              String pathToWritePath = getOutputFilePath(file, workingDirPath, pathToWrite);
              if (pathToWritePath != null) {
                File fileToRefresh = new File(FileUtil.toSystemDependentName(pathToWritePath));
                try {
                  FileUtil.writeToFile(fileToRefresh, output.getStdout());
                }
                catch (IOException e) {
                  LOG.debug(e);
                }
              }
            }
            List<VirtualFile> outputFiles = new ArrayList<>(outputPaths.length);
            for (String outputFilePath : outputPaths) {
              outputFilePath = expandMacros(outputFilePath, dataContext);
              VirtualFile outputFile = refreshOutput(file, workingDirPath, outputFilePath, taskOptions.getName());
              if (outputFile != null) {
                outputFiles.add(outputFile);
              }
            }
            return outputFiles;
          }

          // Uses the first FileDependencyFinder extension that updates generated files and accepts
          // the file's extension, searching asynchronously within the task's scope; any later
          // finders are not consulted.
          private void updateOutputFilesOfDependencies() {
            if (getProject().isDisposed()) return;
            String extension = file.getExtension();
            GlobalSearchScope scope = taskOptions.getFileScope(getProject());

            for (FileDependencyFinder dependencyFinder : FileDependencyFinder.EP_NAME.getExtensions()) {
              if (dependencyFinder.updateGeneratedFilesOfDependencies() && dependencyFinder.accept(extension)) {
                dependencyFinder.findDependenciesAsync(getProject(), file, scope, true,
                                                       dependencies -> handleOutputFilesOfDependencies(dependencies));
                break;
              }
            }
          }

          // For each dependency, computes the output URLs it would have. URLs already known to the
          // file system are refreshed in one asynchronous batch, and the others are refreshed and
          // looked up on the EDT. Then each existing non-directory output is recorded and passed
          // to the OutputFilesHandler extensions, using this task's source file and context.
          private void handleOutputFilesOfDependencies(@NotNull Set<? extends VirtualFile> dependencies) {
            if (dependencies.isEmpty()) return;
            List<WatchedFile> watchedFiles = new ArrayList<>();
            for (VirtualFile dependency : dependencies) {
              try {
                WatchedFile watchedFile = createWatchedFile(dependency);
                watchedFiles.add(watchedFile);
              }
              catch (Macro.ExecutionCancelledException e) {
                LOG.debug(e);
                disableWatcherAndNotify(e, taskOptions);
                return;
              }
            }

            List<WatchedFile.GeneratedFile> filesToRefresh = new ArrayList<>();
            VirtualFileManager fileManager = VirtualFileManager.getInstance();
            List<VirtualFile> foundFilesToRefresh = new ArrayList<>();
            for (WatchedFile watchedFile : watchedFiles) {
              for (WatchedFile.GeneratedFile generatedFile : watchedFile.getGeneratedFiles()) {
                VirtualFile existingFile = fileManager.findFileByUrl(generatedFile.getUrl());
                if (existingFile != null && existingFile.isValid()) {
                  generatedFile.setFile(existingFile);
                  foundFilesToRefresh.add(existingFile);
                }
                else {
                  filesToRefresh.add(generatedFile);
                }
              }
            }

            // Asynchronous and recursive; the runnable below is scheduled on its own and does not
            // wait for this refresh.
            RefreshQueue.getInstance().refresh(true, true, null, foundFilesToRefresh);

            Runnable runnable = () -> {
              List<VirtualFile> outputFiles = new ArrayList<>();
              for (WatchedFile watchedFile : watchedFiles) {
                VirtualFile sourceFile = watchedFile.getSourceFile();
                for (WatchedFile.GeneratedFile generatedFile : watchedFile.getGeneratedFiles()) {
                  VirtualFile outputFile = generatedFile.getFile();
                  if (outputFile != null && outputFile.isValid() && !outputFile.isDirectory()) {
                    outputFiles.add(outputFile);
                    TaskUtils.saveOutputFileInfo(outputFile, taskOptions.getName(), sourceFile);
                  }
                }
              }

              for (OutputFilesHandler outputFilesHandler : OutputFilesHandler.EP_NAME.getExtensions()) {
                outputFilesHandler.handleRefresh(dataContext, file, taskOptions, outputFiles);
              }
            };

            if (!filesToRefresh.isEmpty()) {
              // refreshAndFindFileByUrl refreshes synchronously, so unknown outputs are resolved
              // inside this EDT runnable before the handlers run.
              ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> {
                for (WatchedFile.GeneratedFile generatedFile : filesToRefresh) {
                  VirtualFile refreshed = fileManager.refreshAndFindFileByUrl(generatedFile.getUrl());
                  if (refreshed != null) {
                    generatedFile.setFile(refreshed);
                  }
                }

                runnable.run();
              });
            }
            else {
              ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), runnable);
            }
          }

          // Expands each output path with the dependency as the current file, resolves relative
          // results against the dependency's folder by passing an empty working directory, and
          // stores them as URLs.
          private WatchedFile createWatchedFile(@NotNull VirtualFile file) throws Macro.ExecutionCancelledException {
            String[] outputPaths = taskOptions.getOutput().split(":");
            WatchedFile watchedFile = new WatchedFile(file);
            for (String outputFilePath : outputPaths) {
              DataContext newDataContext = SimpleDataContext.getSimpleContext(CommonDataKeys.VIRTUAL_FILE, file, dataContext);
              String expandedOutputPath = expandMacros(outputFilePath, newDataContext);
              String newOutputFilePath = getOutputFilePath(file, "", expandedOutputPath);
              if (StringUtil.isNotEmpty(newOutputFilePath)) {
                watchedFile.addUrl(VfsUtilCore.pathToUrl(newOutputFilePath));
              }
            }
            return watchedFile;
          }
        }.setCancelText(BackgroundTaskBundle.message("button.stop.file.watcher")).queue();
      }
    };

    // Unit tests already on the EDT run the runnable inline, so the background task is queued at
    // once; everywhere else it is posted with any modality and skipped if this runner has been
    // disposed.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      if (ApplicationManager.getApplication().isDispatchThread()) {
        runnable.run();
      }
      else {
        ApplicationManager.getApplication().invokeLater(runnable, ModalityState.any(), __ -> Disposer.isDisposed(this));
      }
    }
    else {
      ApplicationManager.getApplication().invokeLater(runnable, ModalityState.any(), __ -> Disposer.isDisposed(this));
    }
  }

  @Nullable
  private static String expandMacros(String macrosString, DataContext dataContext) throws Macro.ExecutionCancelledException {
    String expandedString = MacroManager.getInstance().expandSilentMacros(macrosString, false, dataContext);
    return expandedString == null ? null : FileUtil.toSystemIndependentName(expandedString);
  }

  private void disableWatcherAndNotify(Exception e, TaskOptions taskOptions) {
    // Disabled by task name, so runTask skips this watcher from now on until it is enabled again.
    ProjectTasksOptions.getInstance(myProject).disableWatcher(taskOptions.getName());

    NotificationGroup group = NotificationGroupManager.getInstance().getNotificationGroup("File Watchers");
    // The hyperlink in the error notification opens the watcher settings with this task selected.
    group.createNotification(BackgroundTaskBundle.message("execution.exception.title", taskOptions.getName()),
                             BackgroundTaskBundle.message("execution.exception.message", e.getMessage()),
                             NotificationType.ERROR).setListener(new NotificationListener.Adapter() {
      @Override
      protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
        WatchersConfigurable configurable = new WatchersConfigurable(myProject);
        ShowSettingsUtil.getInstance().editConfigurable(myProject, configurable, () -> {
          configurable.getPanel().selectTaskByName(taskOptions.getName());
        });
      }
    }).notify(myProject);
  }

  /**
   * Clears the problems this task reported earlier for the file, then scans stderr always, and
   * stdout only when stdout is not the task's output or the exit code is nonzero. Highlighting
   * restarts on the source file even when no problems remain, so earlier markers are dropped.
   */
  private void processFilters(@NotNull ProcessOutput output,
                              @NotNull TaskOptions taskOptions,
                              @NotNull VirtualFile file,
                              @Nullable VirtualFile workingDir) {
    getProblemsHolder().clearByInitializer(file, taskOptions.getName());

    List<TaskProblemDescription> problems = TaskProblemFinder.findProblems(output.getStderrLines(false), taskOptions);
    if (!taskOptions.isOutputFromStdout() || isBadExitCode(output)) {
      problems.addAll(TaskProblemFinder.findProblems(output.getStdoutLines(false), taskOptions));
    }
    if (!problems.isEmpty()) {
      processFilters(problems, taskOptions, file, workingDir);
    }

    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
    if (psiFile != null) {
      DaemonCodeAnalyzer.getInstance(myProject).restart(psiFile);
    }
  }

  private static boolean isBadExitCode(ProcessOutput output) {
    // Only exit code 0 counts as success; anything else counts as bad.
    return output.getExitCode() != 0;
  }

  /**
   * Groups problems by the file they point to, dropping those that findFile cannot resolve. Each
   * group is stored with that PSI file's modification stamp, keyed by the source file and task
   * name, and highlighting restarts for that file.
   */
  void processFilters(@NotNull List<? extends TaskProblemDescription> problems,
                      @NotNull TaskOptions taskOptions,
                      @NotNull VirtualFile file,
                      @Nullable VirtualFile workingDir) {
    Map<VirtualFile, List<TaskProblemDescription>> file2problems = new HashMap<>();

    for (TaskProblemDescription problem : problems) {
      VirtualFile fileWithProblem = findFile(problem, workingDir, file);
      if (fileWithProblem != null) {
        addProblem(file2problems, fileWithProblem, problem);
      }
    }

    for (Map.Entry<VirtualFile, List<TaskProblemDescription>> entry : file2problems.entrySet()) {
      VirtualFile currentFile = entry.getKey();
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(currentFile);
      if (psiFile != null) {
        getProblemsHolder().addProblems(currentFile, psiFile.getModificationStamp(), file, taskOptions.getName(), entry.getValue());
        DaemonCodeAnalyzer.getInstance(myProject).restart(psiFile);
      }
    }
  }

  private static void addProblem(Map<? super VirtualFile, List<TaskProblemDescription>> file2problem,
                                 VirtualFile virtualFile,
                                 TaskProblemDescription problem) {
    List<TaskProblemDescription> problems = file2problem.computeIfAbsent(virtualFile, key -> new ArrayList<>());
    problems.add(problem);
  }

  /**
   * A problem without a path points at the current file. Otherwise the path is looked up through
   * LocalFileFinder, and failing that, relative to the working directory. Example: "src/a.ts" is
   * split into "src" and "a.ts" and looked up under the working directory.
   */
  @Nullable
  public static VirtualFile findFile(@NotNull TaskProblemDescription problem,
                                     @Nullable VirtualFile workingDir,
                                     @NotNull VirtualFile currentFile) {
    if (StringUtil.isEmptyOrSpaces(problem.getPath())) return currentFile;

    String path = FileUtil.toSystemIndependentName(problem.getPath());
    VirtualFile result = LocalFileFinder.findFile(path);
    return result != null ? result : VfsUtil.findRelativeFile(workingDir, path.split("/"));
  }

  /**
   * Resolves the output path, marks its URL as refreshing and refreshes it. When the output is the
   * source file itself, the document is reconciled synchronously under forced undo. Otherwise a
   * refresh runs, asynchronous outside tests, whose callback clears the marks and schedules the
   * run-on-external-changes tasks for that output. Returns the file found, or null.
   */
  @Nullable
  private VirtualFile refreshOutput(@NotNull VirtualFile sourceFile, String workingDirPath, String outputFilePath,
                                    String watcherName) {
    outputFilePath = getOutputFilePath(sourceFile, workingDirPath, outputFilePath);
    if (outputFilePath != null) {
      final String url = VfsUtilCore.pathToUrl(outputFilePath);
      myFilesInRefreshState.add(url);

      VirtualFile outputFile = VirtualFileManager.getInstance().refreshAndFindFileByUrl(url);
      if (outputFile != null) {
        // Marking dirty makes the following refresh re-scan the file, or the whole tree when the
        // output is a directory.
        if (outputFile instanceof NewVirtualFile) {
          ((NewVirtualFile)outputFile).markDirtyRecursively();
        }

        boolean asyncRefresh = !ApplicationManager.getApplication().isUnitTestMode();
        final VirtualFile finalOutputFile = outputFile;

        // Incremented before either branch, and each branch decrements it, in its finally block or
        // in the refresh callback, so isBusy stays accurate.
        myPendingRefreshes.incrementAndGet();
        if (sourceFile.equals(outputFile)) {
          try {
            UndoUtil.forceUndoIn(outputFile, () -> handleSourceFileEqualsToOutputFile(sourceFile, watcherName));
          }
          finally {
            myPendingRefreshes.decrementAndGet();
            myFilesInRefreshState.remove(url);
          }
        }
        else {
          // Forced undo stays on until the refresh callback clears it.
          UndoUtil.setForceUndoFlag(outputFile, true);
          finalOutputFile.refresh(asyncRefresh, true, () -> {
            myPendingRefreshes.decrementAndGet();
            myFilesInRefreshState.remove(url);
            if (!finalOutputFile.isDirectory() && !sourceFile.equals(finalOutputFile)) {
              // Lets watchers whose input is this output react to it, limited to tasks that run on
              // external changes.
              myTasksScheduler.addRequest(() -> FwTaskRunner.tryFindTasksAndRun(myProject, finalOutputFile, task -> task.isRunOnExternalChanges()), 0);
            }

            UndoUtil.setForceUndoFlag(finalOutputFile, false);
          });
        }

        if (!outputFile.isDirectory()) {
          // Records which watcher and which source produced this output file.
          TaskUtils.saveOutputFileInfo(outputFile, watcherName, sourceFile);
        }
      }
      else {
        // No file at that path, so the mark is cleared at once.
        myFilesInRefreshState.remove(url);
      }
      return outputFile;
    }
    return null;
  }

  /**
   * Handles a tool that rewrote its own input file. It does nothing when the file has no document
   * or while an undo or redo is in progress.
   */
  private void handleSourceFileEqualsToOutputFile(@NotNull final VirtualFile file, @NotNull String watcherName) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return;
    if (UndoManager.getInstance(myProject).isUndoOrRedoInProgress()) return;

    if (FileDocumentManager.getInstance().isDocumentUnsaved(document)) {
      //write the unsaved text to disk, then reload the document from it
      try {
        LoadTextUtil.write(myProject, file, this, document.getText(), document.getModificationStamp());
        // Reloading is undo-transparent, so the reload adds no undo step of its own.
        CommandProcessor.getInstance().runUndoTransparentAction(() -> FileDocumentManager.getInstance().reloadFromDisk(document));

        // Every task for the file is scheduled again, with no run-on-external-changes filter.
        myTasksScheduler.addRequest(() -> FwTaskRunner.tryFindTasksAndRun(myProject, file, Conditions.alwaysTrue()), 0);
      }
      catch (IOException e) {
        LOG.error(e);
      }
    }
    else {
      // For a saved document, the file is refreshed synchronously and the document text is
      // replaced only when the disk content differs, inside a named command bound to the document
      // so it forms one undoable step.
      final Runnable runnable = () -> {
        if (file.isValid() && document.isWritable()) {
          CharSequence newText = LoadTextUtil.loadText(file);
          if (!StringUtil.equals(document.getCharsSequence(), newText)) {
            document.setText(newText);
          }
        }
      };
      CommandProcessor.getInstance().executeCommand(
        myProject,
        () -> file.refresh(false, false, runnable),
        BackgroundTaskBundle.message("command.name.file.watcher.0", watcherName), null, document);
    }
  }

  /**
   * Relative paths resolve against the working directory, or against the file's parent folder when
   * the working directory is empty; absolute paths pass through unchanged. Example: "out/a.css"
   * with an empty working directory and file /p/a.scss goes to
   * TaskUtils.getPathByRelativePath("/p", "out/a.css", "/").
   */
  @Nullable
  private static String getOutputFilePath(VirtualFile virtualFile, String workingDirPath, String outputFilePath) {
    if (!FileUtil.isAbsolute(outputFilePath)) {
      String baseFile = StringUtil.isEmpty(workingDirPath) ? virtualFile.getParent().getPath() : workingDirPath;
      outputFilePath = TaskUtils.getPathByRelativePath(baseFile, outputFilePath, "/");
    }
    return outputFilePath;
  }

  private GeneralCommandLine createCommandLine(final DataContext dataContext, final TaskOptions options) throws Exception {
    // runTask catches any exception this throws, both from the read action and from the command
    // line builder.
    return ReadAction.compute(() -> doCreateCommandLine(dataContext, options));
  }

  /**
   * Expands the program path in two passes and fails when it is empty. A program path that is a
   * WSL UNC path adds a path converter to the context for all later expansions, and the result is
   * then wrapped by Tool.createWslCommandLine. stderr is merged into stdout, and the project's
   * default charset decodes the output.
   */
  @NotNull
  private GeneralCommandLine doCreateCommandLine(DataContext dataContext, final TaskOptions options)
    throws ExecutionException, Macro.ExecutionCancelledException {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    EnvironmentVariablesData data = options.getEnvData();
    MacroManager macroManager = MacroManager.getInstance();
    String exePath = macroManager.expandSilentMacros(options.getProgram(), true, dataContext);
    exePath = expandMacros(exePath, dataContext);
    if (exePath == null || StringUtil.isEmpty(exePath)) {
      throw new ExecutionException(BackgroundTaskBundle.message("invalid.executable"));
    }
    WSLDistribution wsl = WslPath.getDistributionByWindowsUncPath(exePath);
    MacroPathConverter pathConverter = null;
    if (wsl != null) {
      pathConverter = new WslMacroPathConverter(wsl);
      dataContext = SimpleDataContext.getSimpleContext(MacroManager.PATH_CONVERTER_KEY, pathConverter, dataContext);
    }
    Map<String, String> map = new LinkedHashMap<>();
    for (Map.Entry<String, String> entry : data.getEnvs().entrySet()) {
      map.put(entry.getKey(), macroManager.expandSilentMacros(entry.getValue(), true, dataContext));
    }
    // The expanded environment keeps its configured order, and parent variables are passed on or
    // not as the setting says.
    EnvironmentVariablesData.create(map, data.isPassParentEnvs()).configureCommandLine(commandLine, true);
    commandLine.setRedirectErrorStream(true);
    commandLine.withCharset(EncodingProjectManager.getInstance(myProject).getDefaultCharset());

    String workingDir = macroManager.expandSilentMacros(options.getWorkingDir(), true, dataContext);

    List<String> rawArguments = ParametersListUtil.parse(options.getArguments());
    // Arguments are split with quoting rules and each one is expanded twice, with true and then
    // false; a null result becomes an empty argument instead of being dropped.
    for (String rawArgument : rawArguments) {
      String expanded = macroManager.expandSilentMacros(rawArgument, true, dataContext);
      String result = macroManager.expandSilentMacros(expanded, false, dataContext);
      commandLine.addParameter(StringUtil.notNullize(result));
    }

    // Inlines parent-environment references inside the configured variables.
    EnvironmentUtil.inlineParentOccurrences(commandLine.getEnvironment());
    String workDirExpanded = expandMacros(workingDir, dataContext);
    // An empty working directory falls back to the current file's folder; with no file, the
    // process gets no explicit working directory.
    if (StringUtil.isEmpty(workDirExpanded)) {
      VirtualFile fileDir = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
      if (fileDir != null) {
        workDirExpanded = fileDir.getParent().getPath();
      }
    }
    if (!StringUtil.isEmpty(workDirExpanded)) {
      commandLine.withWorkDirectory(workDirExpanded);
    }
    if (wsl != null) {
      return Tool.createWslCommandLine(myProject, wsl, commandLine, workDirExpanded, pathConverter.convertPath(exePath));
    }
    // Looks up the program locally. A macOS .app bundle launches with open -a, a jar with this
    // JVM's java -jar, and a Windows .cmd or .bat with cmd.exe /D /C call; any other file found
    // runs directly. Example: tool.jar becomes the java binary plus -jar /abs/tool.jar followed by
    // the arguments.
    File exeFile = NewWatcherDialog.findProgramFile(exePath, dataContext, data);
    if (exeFile != null && exeFile.exists()) {
      exePath = exeFile.getAbsolutePath();
      String basename = exeFile.getName();
      if (SystemInfo.isMac && exeFile.isDirectory() && basename.endsWith(".app")) {
        commandLine.setExePath("open");
        commandLine.getParametersList().prependAll("-a", exePath);
      }
      else if (StringUtil.endsWithIgnoreCase(basename, ".jar")) {
        commandLine.setExePath(getJDKExecutablePath());
        commandLine.getParametersList().prependAll("-jar", exePath);
      }
      else if (SystemInfo.isWindows &&
               (StringUtil.endsWithIgnoreCase(basename, ".cmd") || StringUtil.endsWithIgnoreCase(basename, ".bat"))) {
        commandLine.setExePath("cmd.exe");
        commandLine.getParametersList().prependAll("/D", "/C", "call", exePath);
      }
      else {
        commandLine.setExePath(exePath);
      }
      return commandLine;
    }
    // A program that cannot be found locally fails with the same invalid-executable error as an
    // empty path.
    throw new ExecutionException(BackgroundTaskBundle.message("invalid.executable"));
  }

  private static String getJDKExecutablePath() {
    // Builds the path from the running JVM's home directory with no platform-specific suffix.
    return SystemProperties.getJavaHome() + "/bin/java";
  }

  @Override
  public void dispose() {
    // Closes only the run tabs tagged with the key, and does nothing once the project is disposed.
    if (myProject.isDisposed()) return;
    for (RunContentDescriptor runContentDescriptor : ExecutionManagerImpl.getAllDescriptors(myProject)) {
      ProcessHandler processHandler = runContentDescriptor.getProcessHandler();
      if (processHandler != null && processHandler.getUserData(TASK_NAME_AND_FILE_PATH_KEY) != null) {
        RunContentManager.getInstance(myProject)
          .removeRunContent(DefaultRunExecutor.getRunExecutorInstance(), runContentDescriptor);
      }
    }
  }

  /**
   * While a batch change runs, new jobs are queued; when it completes, the flag clears and the
   * queue drains up to the cap.
   */
  final static class MyBatchFileChangeListener implements BatchFileChangeListener {

    @Override
    public void batchChangeStarted(@NotNull Project project, @Nullable String activityName) {
      ((TaskRunnerImpl)TaskRunner.getInstance(project)).myBatchFileChangeInProgress = true;
    }

    @Override
    public void batchChangeCompleted(@NotNull Project project) {
      // A disposed project is left alone, so no runner is looked up for it.
      if (project.isDisposed()) return;

      ((TaskRunnerImpl)TaskRunner.getInstance(project)).myBatchFileChangeInProgress = false;
      ((TaskRunnerImpl)TaskRunner.getInstance(project)).processQueue();
    }
  }
}
