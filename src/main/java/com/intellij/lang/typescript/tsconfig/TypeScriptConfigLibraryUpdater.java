/*
 * Keeps the project's additional TypeScript roots in step with the rootDirs, baseUrl and paths
 * entries of indexed tsconfig files that resolve outside the project. queueToUpdate schedules a
 * debounced run on a pooled thread. update then runs processConfigsDirectory under a read action,
 * which gathers and resolves every config's external paths. updateFiles keeps only those outside
 * project content and node_modules and compares them with the exclude manager's current roots.
 * Only when they differ, or the deprecated library still exists, does updateLibrary run in a write
 * action to drop that library, store the new roots and commit.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.typescript.TypeScriptSettings;
import com.intellij.lang.typescript.settings.exclude.TypeScriptExcludeManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.RootsChangeRescanningInfo;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Alarm;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.intellij.webcore.libraries.ScriptingLibraryManager;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptConfigLibraryUpdater implements Disposable {
  public static final String TSCONFIG_PATHS_LIBRARY = "tsconfig$paths";
  private static final String DEPRECATED_TSCONFIG_LIBRARY = "tsconfig$roots";
  /**
   * Debounce delay in milliseconds: 10 seconds.
   */
  private static final int UPDATE_TIME = (int)TimeUnit.SECONDS.toMillis(10);

  @NotNull
  private final Project myProject;
  @NotNull
  private final MergingUpdateQueue myQueue;

  public TypeScriptConfigLibraryUpdater(@NotNull Project project) {
    myProject = project;
    // Runs on a pooled thread and is disposed together with this updater, so pending updates die
    // with it.
    myQueue = new MergingUpdateQueue("Update typescript config additional roots/paths",
                                     UPDATE_TIME, true, null, this,
                                     null, Alarm.ThreadToUse.POOLED_THREAD);
    // Each new queue call restarts the 10-second timer, so a burst of edits produces one run 10
    // seconds after the last of them.
    myQueue.setRestartTimerOnAdd(true);
  }

  @Override
  public void dispose() {
  }

  /**
   * Runs any pending update at once instead of waiting for the timer.
   */
  public void flush() {
    myQueue.flush();
  }

  public void queueToUpdate() {
    TypeScriptSettings settings = TypeScriptSettings.getSettings(myProject);
    // With auto-include off nothing is queued, and roots stored earlier stay as they are.
    if (settings == null || !settings.isAutoIncludeConfigPaths()) {
      return;
    }
    // The update's identity is this updater, so repeated calls merge into a single pending update.
    myQueue.queue(new Update(this) {
      @Override
      public void run() {
        update();
      }
    });
  }

  private void update() {
    Runnable runnable = () -> {
      if (myProject.isDisposed()) return;
      // Indexes can't be queried in dumb mode; the exception aborts the read action, making the
      // call at the else branch return false so the update is queued again.
      if (DumbService.isDumb(myProject)) {
        throw new ProcessCanceledException();
      }
      processConfigsDirectory();
    };
    if (ApplicationManager.getApplication().isDispatchThread()) {
      runnable.run();
    }
    else if (!ProgressIndicatorUtils.runInReadActionWithWriteActionPriority(runnable)) {
      queueToUpdate();
    }
  }

  @SuppressWarnings("DuplicatedCode")
  void processConfigsDirectory() {
    Application application = ApplicationManager.getApplication();
    application.assertReadAccessAllowed();
    if (myProject.isDisposed()) return;
    ScriptingLibraryManager libraryManager = JSLibraryManager.getInstance(myProject);
    ScriptingLibraryMappings mappings = libraryManager.getLibraryMappings();
    ScriptingLibraryModel library = libraryManager.getLibraryByName(TSCONFIG_PATHS_LIBRARY);
    // If the paths library exists but isn't mapped to the project, roots are left untouched.
    if (library != null && !mappings.isAssociatedWithProject(TSCONFIG_PATHS_LIBRARY)) {
      return;
    }
    processAndUpdateFiles();
  }

  private void updateFiles(@NotNull Collection<VirtualFile> possibleLibraryFiles) {
    Application application = ApplicationManager.getApplication();
    application.assertReadAccessAllowed();
    GlobalSearchScope scope = GlobalSearchScope.projectScope(myProject);
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(myProject);
    // Keeps only files that are outside node_modules, not in project scope and not under any
    // content root; paths inside the project need no extra root.
    List<VirtualFile> fileOutOfProjectScope = ContainerUtil.filter(possibleLibraryFiles,
                                                                   file ->
                                                                     !NodeModuleUtil.hasNodeModulesDirInPath(file, null) &&
                                                                     !NodeModuleUtil.isNodeModules(file) &&
                                                                     !scope.accept(file) && fileIndex.getContentRootForFile(
                                                                     file,
                                                                     true) == null);
    // Skips the write action when the resulting set already matches the stored roots.
    if (!checkNeedUpdate(myProject, fileOutOfProjectScope)) {
      return;
    }

    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(myProject);
    ModificationTracker tracker = service.getTracker();
    // Snapshot of the config tracker; the invokeLater condition expires the write if configs
    // change before it runs, so a stale root set is dropped and a later queued update is relied on
    // instead.
    long count = tracker.getModificationCount();
    Runnable update = () -> WriteAction.run(() -> updateLibrary(myProject, fileOutOfProjectScope));
    if (application.isDispatchThread()) {
      update.run();
    } else {
      application.invokeLater(update, (Condition)o -> count != tracker.getModificationCount());
    }
  }

  private void processAndUpdateFiles() {
    // All config files in project scope whose index entry has the key "TypeScriptConfigShortInfo".
    Collection<VirtualFile> files = FileBasedIndex.getInstance()
      .getContainingFiles(TypeScriptConfigIndex.NAME, "TypeScriptConfigShortInfo",
                          GlobalSearchScope.projectScope(myProject));
    // With no configs an empty set is passed, so any roots stored earlier are cleared.
    if (files.isEmpty()) {
      updateFiles(Collections.emptyList());
      return;
    }
    // A set, so a directory named by several configs or entries is added once.
    Collection<VirtualFile> toUpdate = new HashSet<>();
    for (VirtualFile file : files) {
      VirtualFile configDir = file.getParent();
      Map<String, TypeScriptConfigIndex.TypeScriptExternalPaths> data = FileBasedIndex.getInstance()
        .getFileData(TypeScriptConfigIndex.NAME, file, myProject);
      for (Map.Entry<String, TypeScriptConfigIndex.TypeScriptExternalPaths> entry : data.entrySet()) {
        // Lets a pending write action cancel this read-action loop.
        ProgressManager.checkCanceled();
        TypeScriptConfigIndex.TypeScriptExternalPaths value = entry.getValue();
        toUpdate.addAll(addRootDirs(value, configDir));
        toUpdate.addAll(getBaseUrlRelativePaths(value, configDir));
      }
    }
    updateFiles(toUpdate);
  }


  @NotNull
  private static List<VirtualFile> addRootDirs(TypeScriptConfigIndex.TypeScriptExternalPaths value, VirtualFile configDir) {
    // Resolves each rootDirs entry against the config's directory and drops entries that don't
    // resolve to an existing file.
    return StreamEx.of(value.rootDirs)
      .map(el -> JSPathMappingsUtil.getRelativeOrAbsoluteFilePath(el, configDir))
      .nonNull()
      .filter(el -> el.getPath().length() > 2) //ignore empty external path
      .toImmutableList();
  }

  @NotNull
  private static List<VirtualFile> getBaseUrlRelativePaths(@NotNull TypeScriptConfigIndex.TypeScriptExternalPaths value,
                                                           @NotNull VirtualFile configDir) {
    String url = value.baseUrl;
    VirtualFile baseUrl = JSPathMappingsUtil.getRelativeOrAbsoluteFilePath(url, configDir);
    // An unresolved baseUrl means no paths entry of this config contributes anything.
    if (baseUrl == null) {
      return Collections.emptyList();
    }
    ArrayList<VirtualFile> result = new ArrayList<>();
    for (String path : value.pathsInMappings) {
      //for now we don't support paths that are not simple (e.g. paths/../.. or ept), only default and patterns such as /*
      //other path patterns seems to be very rare case
      if (!pathCanBeProcessed(path)) {
        // One unsupported pattern discards results gathered so far, and the config contributes
        // only its baseUrl directory.
        return getBaseUrlFile(baseUrl);
      }
      boolean endsWithStar = path.contains("*");
      String normalizedPath = endsWithStar ? path.substring(0, path.indexOf("*")) : path;
      VirtualFile pathUrl = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, normalizedPath);
      if (!endsWithStar) {
        // A plain mapping such as "lib/index" that doesn't exist is retried with each TypeScript
        // extension, e.g. "lib/index.ts", taking the first match.
        if (pathUrl == null) {
          //try add extension
          for (String extension : TypeScriptUtil.TYPESCRIPT_EXTENSIONS) {
            pathUrl = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, normalizedPath + extension);
            if (pathUrl != null) {
              break;
            }
          }
        }
      }
      if (pathUrl != null) {
        String canonicalPath = pathUrl.getCanonicalPath();
        // Same short-path filter as for rootDirs, here on the canonical path.
        if (canonicalPath != null && canonicalPath.length() > 2) {
          result.add(pathUrl);
        }
      }
    }
    return result;
  }

  @NotNull
  private static List<VirtualFile> getBaseUrlFile(@NotNull VirtualFile baseUrl) {
    String path = baseUrl.getCanonicalPath();
    // Empty when the canonical path is null or two characters or fewer.
    return path != null && path.length() > 2 ? ContainerUtil.createMaybeSingletonList(baseUrl) : ContainerUtil.emptyList();
  }


  /**
   * True when the deprecated library must still be removed, or when the candidate files differ
   * from the stored roots as a set, ignoring order and duplicates.
   */
  private static boolean checkNeedUpdate(@NotNull Project project, @NotNull Collection<VirtualFile> files) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    Library deprecatedLibrary = getDeprecatedLibrary(project);
    if (deprecatedLibrary != null) {
      //the deprecated library still exists and has to be removed
      return true;
    }
    TypeScriptExcludeManager manager = TypeScriptExcludeManager.getInstance(project);
    Collection<VirtualFile> roots = new HashSet<>(manager.getAdditionalRoots());
    return !new HashSet<>(files).equals(roots);
  }

  @Nullable
  private static Library getDeprecatedLibrary(@NotNull Project project) {
    ScriptingLibraryManager libraryManager = JSLibraryManager.getInstance(project);
    LibraryTable libTable =
      libraryManager.getLibraryTable(ScriptingLibraryModel.LibraryLevel.PROJECT);
    return libTable.getLibraryByName(DEPRECATED_TSCONFIG_LIBRARY);
  }

  /**
   * Called inside a write action, possibly later through invokeLater, hence the disposal check
   * first.
   */
  private static void updateLibrary(@NotNull Project project, @NotNull Collection<VirtualFile> files) {
    if (project.isDisposed()) return;
    TypeScriptExcludeManager manager = TypeScriptExcludeManager.getInstance(project);
    Library deprecatedLibrary = getDeprecatedLibrary(project);
    ScriptingLibraryManager libraryManager = JSLibraryManager.getInstance(project);
    // The library found under the deprecated name is removed through its scripting model.
    if (deprecatedLibrary != null) {
      ScriptingLibraryModel deprecatedModule = libraryManager.getScriptingLibraryTable().getModel(deprecatedLibrary);
      libraryManager.removeLibrary(deprecatedModule);
    }
    libraryManager.getLibraryByName(TSCONFIG_PATHS_LIBRARY);
    // Replaces the stored roots with the new set, then commits with a rescan of dependencies only
    // if needed.
    manager.updateAdditionalRoots(files);
    libraryManager.commitChanges(RootsChangeRescanningInfo.RESCAN_DEPENDENCIES_IF_NEEDED);
  }

  private static boolean pathCanBeProcessed(String pattern) {
    return JSPathMappingsUtil.isPatternOrMappingEndsWithStar(pattern) || pattern.contains("/*") || !pattern.contains("*");
  }

}
