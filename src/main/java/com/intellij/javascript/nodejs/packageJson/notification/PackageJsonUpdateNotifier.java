/*
 * Watches a project's package.json files and shows a suggestion notification when the dependencies
 * they declare do not match what is installed. The notification offers to install or update them,
 * or to stop asking. Triggers come from three places: the package.json change topic, editor open
 * and close events, and the start and finish callbacks of external dependency updates. Each
 * trigger resolves to a package.json in project content, is queued, and is processed after a
 * merging delay on a pooled alarm thread. Processing filters candidates under a read action, runs
 * the dependency verifier outside it, expires notifications for files that match, and shows one
 * notification for the rest. Dismissed files form the persisted state; in unit test mode the
 * delays and UI are skipped and shown files are recorded in a test-only set.
 */
package com.intellij.javascript.nodejs.packageJson.notification;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.npm.InstallNodeLocalDependenciesAction;
import com.intellij.javascript.nodejs.packageJson.NodeJsEnvironmentProvider;
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateListener;
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager.PackageJsonChangeEvent;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager.PackageJsonChangesListener;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager.PackageJsonEventType;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.buildTools.base.JsbtUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonBuildFileManager;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeWithWebFeatures;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.PsiErrorElementUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.event.HyperlinkEvent;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Saved in the workspace file. getState writes only the dismissed paths, so the other sets and
 * maps start empty each time the project opens.
 */
@State(name = "PackageJsonUpdateNotifier",
  storages = @Storage("$WORKSPACE_FILE$"))
public final class PackageJsonUpdateNotifier implements PersistentStateComponent<Element>, Disposable {
  private static final Logger LOG = Logger.getInstance(PackageJsonUpdateNotifier.class);

  /**
   * Name of the child element that getState writes for each dismissed path and loadState reads
   * back; renaming it makes earlier saved dismissals unreadable.
   */
  private static final String DISMISSED = "dismissed";

  /**
   * Debounce window. Each scheduleProcessing call cancels the pending alarm request and starts
   * this delay again, so changes that arrive less than a second apart are processed as one batch.
   */
  private static final long MERGING_DELAY_MILLIS = 1000L; // 1s

  /**
   * Must match a registered notification group, otherwise getNotificationGroup throws an
   * AssertionError the first time a notification is shown.
   */
  @NonNls private static final String NOTIFICATION_GROUP_ID = "Dependencies from package.json";

  /**
   * Group for the message that confirms a dismissal; the constant's own text implies it only goes
   * to the log.
   */
  @NonNls private static final String LOG_ONLY_NOTIFICATION_GROUP_ID = "Dismiss notifications about package.json";

  private final Project myProject;
  /**
   * Files for which the user chose not to be asked again. processPackageJsonFiles skips them, and
   * they are the only data persisted by getState and loadState.
   */
  private final Set<VirtualFile> myDismissedFiles = Collections.synchronizedSet(new HashSet<>());
  /**
   * package.json files currently open in an editor. Processing uses it to keep a file that has no
   * node_modules yet and is not essential, because the user is looking at it.
   */
  private final Set<VirtualFile> myOpenedPackageJsonFiles = ConcurrentCollectionFactory.createConcurrentSet();
  /**
   * Single-file notifications still on screen, keyed by file, so the same file is not notified
   * twice. Values are weakly held, and entries are also removed when the balloon closes.
   */
  private final Map<VirtualFile, Notification> myShownNotifications = ContainerUtil.createWeakValueMap();
  @TestOnly private final Set<VirtualFile> myTestShownNotifications = ConcurrentCollectionFactory.createConcurrentSet();
  /**
   * Runs the debounced processing on a pooled thread and is disposed together with this component.
   */
  private final Alarm mySchedulingAlarm;
  /**
   * Collects files across debounced calls. A cancelled alarm request leaves its files here, and
   * the next request drains them all.
   */
  private final BlockingQueue<VirtualFile> myScheduledPackageJsonFiles = new LinkedBlockingQueue<>();
  /**
   * Filled lazily by getFileIndex.
   */
  private ProjectFileIndex myFileIndex;
  /**
   * Bounded to one thread, so the non-blocking read actions submitted here run one at a time.
   */
  private final ExecutorService myExecutor;

  public PackageJsonUpdateNotifier(@NotNull Project project) {
    myExecutor = AppExecutorUtil.createBoundedApplicationPoolExecutor("PackageJsonUpdateNotifier", 1);

    myProject = project;
    mySchedulingAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);
    // Both callbacks schedule the file. While an update runs, processing only hides that file's
    // notification; after it finishes, the dependencies are verified again.
    PackageJsonDependenciesExternalUpdateManager.getInstance(project)
      .addListener(new PackageJsonDependenciesExternalUpdateListener() {
        @Override
        public void externalUpdateStarted(@Nullable VirtualFile packageJson) {
          if (packageJson != null) {
            scheduleProcessing(packageJson);
          }
        }

        @Override
        public void externalUpdateFinished(@Nullable VirtualFile packageJson) {
          if (packageJson != null) {
            scheduleProcessing(packageJson);
          }
        }
      });
  }

  private PackageJsonNotifierConfiguration getPackageJsonNotifierConfiguration() {
    return myProject.getService(PackageJsonNotifierConfiguration.class);
  }

  /**
   * Runs findProjectPackageJson in a background read action. coalesceBy merges repeated requests
   * for the same file into one computation, and expireWith drops the work once this component is
   * disposed. Files outside the project content yield null and are ignored.
   */
  public void onPackageJsonUpdated(@NotNull VirtualFile packageJson) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("checking "+packageJson.getPath());
    }
    ReadAction
      .nonBlocking(() -> findProjectPackageJson(packageJson))
      .expireWith(this)
      .coalesceBy(Pair.create(this, packageJson))
      .submit(myExecutor)
      .onSuccess(projectPackageJson -> {
        if (projectPackageJson != null) {
          scheduleProcessing(projectPackageJson);
        }
      });
  }

  private void scheduleProcessing(@NotNull VirtualFile packageJson) {
    scheduleProcessing(Collections.singleton(packageJson), MERGING_DELAY_MILLIS);
  }

  /**
   * Returns the file itself when it is in project content. Otherwise, for a file inside a
   * node_modules tree, returns the package.json that NodeModuleUtil finds for the nearest ancestor
   * node_modules, but only if that file is in content. Returns null in every other case, including
   * after the project is disposed.
   */
  private @Nullable VirtualFile findProjectPackageJson(@NotNull VirtualFile packageJson) {
    if (myProject.isDisposed()) {
      return null;
    }
    if (getFileIndex().isInContent(packageJson)) {
      return packageJson;
    }
    VirtualFile nodeModulesDir = NodeModuleSearchUtil.findAncestorNodeModulesDir(packageJson);
    if (nodeModulesDir != null) {
      VirtualFile projectPackageJson = NodeModuleUtil.findPackageJsonByNodeModules(nodeModulesDir);
      if (projectPackageJson != null && getFileIndex().isInContent(projectPackageJson)) {
        return projectPackageJson;
      }
    }
    return null;
  }

  /**
   * Caches the project's file index the first time it is needed.
   */
  private @NotNull ProjectFileIndex getFileIndex() {
    ProjectFileIndex fileIndex = myFileIndex;
    if (fileIndex == null) {
      fileIndex = ProjectFileIndex.getInstance(myProject);
      myFileIndex = fileIndex;
    }
    return fileIndex;
  }

  /**
   * Example: calls at 0 ms and at 500 ms with a 1000 ms delay produce one run at about 1500 ms
   * that sees both files, because the second call cancels the first request but the queue keeps
   * its files. In unit test mode the files are processed at once on the calling thread.
   */
  private void scheduleProcessing(@NotNull Collection<? extends VirtualFile> packageJsonFiles, long delayMillis) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      processPackageJsonFiles(new HashSet<>(packageJsonFiles));
      return;
    }

    ReadAction.run(() -> {
      // Once the project is disposed, nothing is queued and no alarm request is added.
      if (!myProject.isDisposed()) {
        mySchedulingAlarm.cancelAllRequests();
        myScheduledPackageJsonFiles.addAll(packageJsonFiles);
        mySchedulingAlarm.addRequest(
          () -> {
            // Draining into a set removes duplicates when the same file was queued several times
            // within the window.
            var copy = new HashSet<VirtualFile>(myScheduledPackageJsonFiles.size());
            myScheduledPackageJsonFiles.drainTo(copy);
            processPackageJsonFiles(copy);
          },
          delayMillis);
      }
    });
  }

  /**
   * Has no cleanup of its own. It serves as the parent for the alarm, the message bus connections
   * and the expiring read actions, which all end with it.
   */
  @Override
  public void dispose() {
  }

  public static @NotNull PackageJsonUpdateNotifier getInstance(@NotNull Project project) {
    return project.getService(PackageJsonUpdateNotifier.class);
  }

  /**
   * Detection of the configured package.json files is asynchronous, and init runs when it
   * succeeds. The change subscription is set up at once and connected to this component.
   */
  private void onProjectOpened() {
    getPackageJsonNotifierConfiguration().detectPackageJsonFiles()
      .onSuccess(
        packageJsonFiles -> init(List.copyOf(packageJsonFiles))
      );
    myProject.getMessageBus().connect(this).subscribe(PackageJsonFileManager.CHANGES_TOPIC, (PackageJsonChangesListener)
      events -> {
        for (PackageJsonChangeEvent event : events) {
          // Only created and changed files can change what is declared, so other event types are
          // ignored.
          if (event.getType() != PackageJsonEventType.CREATED && event.getType() != PackageJsonEventType.CHANGED) {
            continue;
          }
          onPackageJsonUpdated(event.getFile());
        }
      }
    );
  }

  /**
   * In unit test mode only editor tracking is set up. Otherwise, on the EDT, the detected files
   * are registered with the build file manager. The detected files plus any package.json already
   * open in an editor are then scheduled with a shorter 300 ms delay. The open ones are recorded
   * before tracking starts, so later close events can remove them.
   */
  private void init(@NotNull List<VirtualFile> packageJsonFiles) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      trackOpenedFiles();
      return;
    }
    ApplicationManager.getApplication().invokeLater(() -> {
      PackageJsonBuildFileManager.getInstance(myProject).setPackageJsonFilesFromConfiguration(packageJsonFiles);
      List<VirtualFile> openedPackageJsonFiles =
        ContainerUtil.filter(FileEditorManager.getInstance(myProject).getOpenFiles(), (file) -> PackageJsonUtil.isPackageJsonFile(file));
      scheduleProcessing(ContainerUtil.union(packageJsonFiles, openedPackageJsonFiles), 300L);
      myOpenedPackageJsonFiles.addAll(openedPackageJsonFiles);
      trackOpenedFiles();
    }, myProject.getDisposed());
  }

  private void trackOpenedFiles() {
    // Opening a package.json marks it as opened and schedules a check for it.
    myProject.getMessageBus().connect(this).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
      @Override
      public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        if (PackageJsonUtil.isPackageJsonFile(file)) {
          myOpenedPackageJsonFiles.add(file);
          scheduleProcessing(file);
        }
      }

      @Override
      public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        // Removal runs for any closed file; files that are not package.json are simply absent from
        // the set.
        myOpenedPackageJsonFiles.remove(file);

        if (PackageJsonUtil.isPackageJsonFile(file)) {
          // When a non-essential package.json is closed, its notification is hidden. The essential
          // check runs in a background read action on the single-thread executor. Only a result
          // equal to Boolean.FALSE hides the notification.
          ReadAction.nonBlocking(() -> getPackageJsonNotifierConfiguration().isEssential(file))
            .expireWith(PackageJsonUpdateNotifier.this)
            .submit(myExecutor)
            .onSuccess(essential -> {
              if (essential == Boolean.FALSE) {
                hideNotificationLater(file);
              }
            });
        }
      }
    });
  }

  /**
   * Works in two phases. The first filters candidates under one read action. The second runs the
   * dependencies verifier outside it: matched files have their notification expired, and the rest
   * are passed together to showNotification.
   */
  private void processPackageJsonFiles(@NotNull Set<? extends VirtualFile> packageJsonFiles) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("processPackageJsonFiles " + packageJsonFiles);
    }
    List<VirtualFile> matchDepsPackageJsons = new ArrayList<>();
    ReadAction.run(() -> {
      if (myProject.isDisposed()) {
        return;
      }
      // Without an available Node.js interpreter nothing is verified or hidden in this batch. Unit
      // test mode bypasses this check.
      if (!ApplicationManager.getApplication().isUnitTestMode()
          && !NodeJsInterpreterManager.getInstance(myProject).isInterpreterAvailable()) {
        return;
      }
      // Read once for the whole batch, so every file in it sees the same external update state.
      boolean externalUpdateRunning = PackageJsonDependenciesExternalUpdateManager.getInstance(myProject).isExternalUpdateRunning();
      PackageJsonNotifierConfiguration packageJsonNotifierConfiguration = getPackageJsonNotifierConfiguration();
      ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(myProject);
      for (VirtualFile file : packageJsonFiles) {
        if (!file.isValid()) {
          continue;
        }

        if (!packageJsonNotifierConfiguration.isNpmPackageJson(file) || isPackageJsonNotificationSuppressed(file)) continue;
        // Requires a module with web features and a file that is not under a node_modules
        // directory below its content root.
        if (!isNodeJsPackageJson(file, fileIndex)) continue;

        VirtualFile nodeModulesDir = NodeModuleUtil.findNodeModulesByPackageJson(file);
        // With no node_modules directory, dependencies were never installed. Such a file is only
        // reported when the configuration marks it as essential or it is open in an editor.
        if (nodeModulesDir == null
            && !packageJsonNotifierConfiguration.isEssential(file)
            && !myOpenedPackageJsonFiles.contains(file)) continue;
        // Files with syntax errors are skipped, since their dependency list cannot be relied on.
        if (PsiErrorElementUtil.hasErrors(myProject, file)) continue;

        PackageJsonData data = PackageJsonData.getOrCreate(file);
        if (data.getAllDependencies().isEmpty()) continue;

        // While an external update runs, any notification is withdrawn. The update's finish
        // callback schedules the file again.
        if (externalUpdateRunning) {
          hideNotificationLater(file);
          continue;
        }

        // An npm install in progress is detected from the file system, and the file is treated
        // like one under an external update.
        if (isNodeModulesUpdatingExternally(file)) {
          hideNotificationLater(file);
          continue;
        }

        matchDepsPackageJsons.add(file);
      }
    });

    List<VirtualFile> toShow = new ArrayList<>();
    for (VirtualFile packageJson : matchDepsPackageJsons) {
      // true means the installed modules match the declared dependencies.
      boolean depsMatched = new PackageJsonDependenciesVerifier(myProject, packageJson).verify();
      if (depsMatched) {
        hideNotificationLater(packageJson);
      }
      else {
        toShow.add(packageJson);
      }
    }
    showNotification(toShow);
  }

  private boolean isPackageJsonNotificationSuppressed(@NotNull VirtualFile packageJson) {
    return myDismissedFiles.contains(packageJson);
  }

  /**
   * Undoes a dismissal for one file and schedules a fresh check, so a mismatch shows again after
   * the merging delay.
   */
  void enableNotificationForPackageJson(@NotNull VirtualFile packageJson) {
    myDismissedFiles.remove(packageJson);
    scheduleProcessing(packageJson);
  }

  void enableNotificationForAllPackageJsonFiles() {
    // The dismissed files are copied before the set is cleared, so the copy can be scheduled as
    // one batch.
    List<VirtualFile> packageJsonFiles = new ArrayList<>(myDismissedFiles);
    myDismissedFiles.clear();
    scheduleProcessing(packageJsonFiles, MERGING_DELAY_MILLIS);
  }

  private static boolean isNodeModulesUpdatingExternally(@NotNull VirtualFile packageJson) {
    File ioFile = VfsUtilCore.virtualToIoFile(packageJson);
    File dir = ioFile.getParentFile();
    // A file with no parent directory counts as updating, so processing skips it.
    if (dir == null) return true;
    // a node_modules/.staging directory is treated as an install in progress
    File stagingDir = new File(dir, "node_modules" + File.separator + ".staging");
    return stagingDir.isDirectory();
  }

  /**
   * Nothing is shown for an empty list. In unit test mode files are only recorded. An environment
   * setting can replace the notification entirely. Otherwise the link for the first file is built
   * in a background read action and the notification is shown on the EDT in a non-modal state.
   */
  private void showNotification(@NotNull List<VirtualFile> packageJsonFiles) {
    if (packageJsonFiles.isEmpty()) {
      return;
    }
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      myTestShownNotifications.addAll(packageJsonFiles);
      return;
    }
    if(processEnvironmentValue(packageJsonFiles)) return;

    ReadAction.nonBlocking(() -> createFileLink(Objects.requireNonNull(ContainerUtil.getFirstItem(packageJsonFiles))))
      .expireWith(this)
      .finishOnUiThread(ModalityState.nonModal(), packageJsonLink -> showNotificationInUiThread(packageJsonLink, packageJsonFiles))
      .submit(myExecutor);
  }

  /**
   * Returns true when the environment decides the outcome. A true value runs the install for every
   * file with its console shown, and a false value dismisses every file. A null value returns
   * false, so the usual notification follows.
   */
  private boolean processEnvironmentValue(List<VirtualFile> packageJsonFiles) {
    Boolean environmentAction = NodeJsEnvironmentProvider.getInstallActionFromEnvironment();
    if (environmentAction != null) {
      if (environmentAction) {
        for (VirtualFile packageJsonFile : packageJsonFiles) {
          InstallNodeLocalDependenciesAction.runAndShowConsole(myProject, packageJsonFile);
        }
      }
      else {
        myDismissedFiles.addAll(packageJsonFiles);
      }
      return true;
    }
    return false;
  }

  /**
   * With several files, one combined notification links the first file and passes the number of
   * the others: three files give a count of 2. This notification is not recorded, so the duplicate
   * check applies only to single files. A single file is skipped while its balloon is still open,
   * and its title says install when there is no node_modules and update otherwise.
   */
  @RequiresEdt(generateAssertion = false)
  private void showNotificationInUiThread(@NotNull String packageJsonLink,
                                          @NotNull List<VirtualFile> packageJsonFiles) {
    NotificationGroup notificationGroup = getNotificationGroup();
    VirtualFile packageJson = Objects.requireNonNull(ContainerUtil.getFirstItem(packageJsonFiles));

    if (packageJsonFiles.size() > 1) {
      Notification notification = notificationGroup.createNotification(
          JavaScriptBundle.message("package_json.install_dependencies.notification.title"),
          JavaScriptBundle.message("package_json.install_dependencies_multiple.notification.content",
            packageJsonLink,
            packageJsonFiles.size() - 1),
          NotificationType.INFORMATION
        )
        .setListener(new MyNotificationListener());
      notification.setSuggestionType(true);
      // The action gets the whole list so that one choice covers every file in the notification.
      notification.addAction(new PackageJsonSeveralFilesAction(myProject, packageJsonFiles, notification));
      notification.addAction(new PackageJsonDismissAction(packageJsonFiles));
      notification.notify(myProject);
    }
    else {
      if (isNotificationShownFor(packageJson)) {
        return;
      }

      VirtualFile nodeModulesDir = NodeModuleUtil.findNodeModulesByPackageJson(packageJson);
      String title = nodeModulesDir == null ?
        JavaScriptBundle.message("package_json.install_dependencies.notification.title") :
        JavaScriptBundle.message("package_json.update_dependencies.notification.title");
      Notification notification = notificationGroup.createNotification(
          title,
          JavaScriptBundle.message("package_json.install_dependencies.notification.content", packageJsonLink),
          NotificationType.INFORMATION)
        .setListener(new MyNotificationListener());
      notification.setSuggestionType(true);
      notification.addAction(new PackageJsonGetDependenciesAction(myProject, packageJson, notification));
      notification.addAction(new PackageJsonDismissAction(packageJsonFiles));
      notification.notify(myProject);

      // Recorded after notify, because register reads the balloon. When there is no balloon
      // nothing is recorded, and a later check will not see this notification.
      register(packageJson, notification);
    }
  }

  public static @NotNull NotificationGroup getNotificationGroup() {
    return getNotificationGroup(NOTIFICATION_GROUP_ID);
  }

  public static @NotNull NotificationGroup getLogOnlyNotificationGroup() {
    return getNotificationGroup(LOG_ONLY_NOTIFICATION_GROUP_ID);
  }

  /**
   * Looks the group up by id and throws an AssertionError if it is not registered.
   */
  public static @NotNull NotificationGroup getNotificationGroup(@NotNull String notificationGroupId) {
    NotificationGroup notificationGroup = NotificationGroupManager.getInstance().getNotificationGroup(notificationGroupId);
    if (notificationGroup != null) {
      return notificationGroup;
    }
    throw new AssertionError("Cannot find notificationGroup '" + notificationGroupId + "'");
  }

  @TestOnly
  public boolean isNotificationShownInTests(@NotNull VirtualFile packageJson) {
    return myTestShownNotifications.contains(packageJson);
  }

  /**
   * True only while a recorded notification still has a balloon that is not disposed. A closed or
   * never-shown balloon allows the file to be notified again.
   */
  private boolean isNotificationShownFor(@NotNull VirtualFile packageJson) {
    Notification notification = myShownNotifications.get(packageJson);
    if (notification != null) {
      Balloon balloon = notification.getBalloon();
      return balloon != null && !balloon.isDisposed();
    }
    return false;
  }

  /**
   * Runs later on the EDT, is skipped once the project is disposed, and expires the recorded
   * notification unless it already expired. In unit test mode it only clears the test record.
   */
  private void hideNotificationLater(@NotNull VirtualFile packageJson) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      myTestShownNotifications.remove(packageJson);
      return;
    }
    ApplicationManager.getApplication().invokeLater(() -> {
      Notification notification = myShownNotifications.get(packageJson);
      if (notification != null && !notification.isExpired()) {
        notification.expire();
      }
    }, myProject.getDisposed());
  }

  private void register(@NotNull VirtualFile packageJson, @NotNull Notification notification) {
    Balloon balloon = notification.getBalloon();
    if (balloon != null) {
      myShownNotifications.put(packageJson, notification);
      // Closing the balloon drops the entry, so the file can be notified again on the next check.
      balloon.addListener(new JBPopupListener() {
        @Override
        public void onClosed(@NotNull LightweightWindowEvent event) {
          myShownNotifications.remove(packageJson);
        }
      });
    }
  }

  private @NotNull String createFileLink(@NotNull VirtualFile file) {
    return createFileLink(file, false);
  }

  /**
   * The href is the file's absolute path, which MyNotificationListener resolves back to a file.
   * The visible text is the project-relative path, with the content root name added when asked.
   */
  private @NotNull String createFileLink(@NotNull VirtualFile file, boolean prependContentRootName) {
    return HtmlChunk.link(file.getPath(), JsbtUtil.getRelativePath(myProject, file, prependContentRootName)).toString();
  }

  /**
   * False when the file has no module, the module is disposed, the module type has web features
   * switched off, no base directory is found, or a node_modules directory lies between the base
   * directory and the file.
   */
  private static boolean isNodeJsPackageJson(@NotNull VirtualFile packageJson, @NotNull ProjectFileIndex fileIndex) {
    Module module = fileIndex.getModuleForFile(packageJson, true);
    if (module == null || module.isDisposed()) {
      return false;
    }
    ModuleType<?> moduleType = ModuleType.get(module);
    if (moduleType instanceof ModuleTypeWithWebFeatures webModuleType && !webModuleType.hasWebFeatures(module)) {
      return false;
    }
    VirtualFile contentRoot = JSProjectUtil.getBaseDirectoryForFile(module.getProject(), packageJson, true);
    return contentRoot != null && !NodeModuleUtil.hasNodeModulesDirInPath(packageJson, contentRoot);
  }

  @Override
  public @NotNull Element getState() {
    Element root = new Element("root");
    List<String> paths = new ArrayList<>();
    // The set is copied before iterating. Files that are no longer valid are not saved, and the
    // paths are sorted so the stored order does not depend on set iteration.
    for (VirtualFile file : new ArrayList<>(myDismissedFiles)) {
      if (file.isValid()) {
        paths.add(file.getPath());
      }
    }
    Collections.sort(paths);
    JDOMExternalizerUtil.addChildrenWithValueAttribute(root, DISMISSED, paths);
    return root;
  }

  /**
   * Paths that no longer resolve to a valid package.json are dropped. The set is replaced rather
   * than merged, so a reload discards earlier dismissals.
   */
  @Override
  public void loadState(@NotNull Element state) {
    List<String> paths = JDOMExternalizerUtil.getChildrenValueAttributes(state, DISMISSED);
    paths = new ArrayList<>(paths);
    List<VirtualFile> dismissedFiles = new ArrayList<>();
    for (String path : paths) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
      if (file != null && file.isValid() && PackageJsonUtil.isPackageJsonFile(file)) {
        dismissedFiles.add(file);
      }
    }
    myDismissedFiles.clear();
    myDismissedFiles.addAll(dismissedFiles);
  }

  /**
   * Expires the notification and dismisses every file it covered. A log-only message then lists
   * the dismissed files as links and names the action that enables notifications again.
   */
  private class PackageJsonDismissAction extends NotificationAction {
    private final Collection<? extends VirtualFile> myPackageJsonFiles;

    PackageJsonDismissAction(@NotNull Collection<? extends VirtualFile> packageJsonFiles) {
      super(JavaScriptBundle.messagePointer("action.don.t.ask.again.text"));
      myPackageJsonFiles = packageJsonFiles;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
      notification.expire();
      myDismissedFiles.addAll(myPackageJsonFiles);
      List<String> paths = ContainerUtil.map(myPackageJsonFiles, (file)
        -> createFileLink(file, myPackageJsonFiles.size() > 1));
      String content = JavaScriptBundle.message(
        "package_json.notifications_are_disabled.notification.content",
        StringUtil.join(paths, ", "),
        EnablePackageJsonMismatchedDependenciesNotificationAction.ACTION_NAME.get());
      getLogOnlyNotificationGroup().createNotification(content, NotificationType.INFORMATION)
        .setListener(new MyNotificationListener())
        .notify(myProject);
    }
  }

  /**
   * Opens the clicked link in an editor. The link description is the absolute path written by
   * createFileLink, and paths that no longer resolve are ignored.
   */
  private class MyNotificationListener implements NotificationListener {
    @Override
    public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(event.getDescription());
        if (file != null && file.isValid()) {
          FileEditorManager.getInstance(myProject).openFile(file, true);
        }
      }
    }
  }

  /**
   * DumbAware, so it also runs while indexing; the index-dependent work then happens later in read
   * actions.
   */
  public static final class MyStartupActivity implements StartupActivity, DumbAware {
    @Override
    public void runActivity(@NotNull Project project) {
      getInstance(project).onProjectOpened();
    }
  }
}
