/*
 * Tracks Yarn Plug'n'Play loader files (.pnp.js / .pnp.cjs) in a project and answers which
 * dependency, workspace or installed package directory a given file belongs to. A file-system
 * listener turns creates, copies, moves, renames, content changes and deletions into updates of
 * one concurrent map keyed by the loader file. Listener-driven additions and content changes
 * register a workspace-model entity and queue a background refresh on a two-task pool. Lookups
 * read immutable snapshots (a list, and a map from parent directory) that each map update clears,
 * so they are rebuilt lazily. When a refresh reports changed roots, a modification tracker is
 * bumped and a library commit is scheduled; persisted state restores the file list, and loading it
 * re-validates each file.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterChangeListener;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager;
import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpEntityHelperKt;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.RootsChangeRescanningInfo;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.BoundedTaskExecutor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@State(name = "YarnPnpManager", storages = @Storage(value = "$CACHE_FILE$"))
public final class YarnPnpManager implements PersistentStateComponent<YarnPnpManagerState>, Disposable {

  private static final Logger LOG = Logger.getInstance(YarnPnpManager.class);

  /**
   * One of the two exact names accepted by isPnpJsFileName.
   */
  public static final String PNP_JS = ".pnp.js";

  public static final String PNP_CJS = ".pnp.cjs";

  /**
   * Static, so every project's manager shares this pool; at most two tasks run at once and further
   * refreshes wait in its queue.
   */
  private static final ExecutorService ourExecutorService =
    AppExecutorUtil.createBoundedApplicationPoolExecutor(YarnPnpManager.class.getSimpleName() + " Pool", 2);

  private final Project myProject;
  /**
   * Source of truth for known loader files; both snapshots below are derived from it.
   */
  private final ConcurrentMap<VirtualFile, YarnPnpFile> myFileMap = new ConcurrentHashMap<>();
  /**
   * Fixed at construction; when false, acceptPnpJsFile rejects every file, so no loader file is
   * ever added through the listener or kept after a revalidating refresh.
   */
  private final boolean myJsAwareProject;
  /**
   * Null means stale. Volatile so a rebuilt copy is visible across threads; two racing readers may
   * each build one, and the last write wins.
   */
  private volatile @Nullable List<YarnPnpFile> myPnpFilesSnapshot;
  private volatile @Nullable Map<VirtualFile, YarnPnpFile> myRootToFileMap;
  private @Nullable JSLibraryManager myLibraryManager;
  /**
   * Bumped each time library roots are reported changed, so values computed against it become
   * outdated.
   */
  private final SimpleModificationTracker myYarnChangeTracker = new SimpleModificationTracker();
  /**
   * Makes sure the interpreter listener is registered at most once per manager.
   */
  private final AtomicBoolean myInterpreterChangeListenerAdded = new AtomicBoolean(false);
  /**
   * When false, loadState restores the map without the background revalidation.
   */
  private boolean myRefreshLibrariesAfterLoadingState = true;

  public YarnPnpManager(@NotNull Project project) {
    myProject = project;
    // Registered with this manager as parent disposable, so the listener goes away when the
    // manager is disposed.
    VirtualFileManager.getInstance().addAsyncFileListener(new YarnPnpFileListener(), this);
    myJsAwareProject = !NodeModulesDirectoryManager.isIdeaProject(project);
  }

  @Override
  public void dispose() {
  }

  /**
   * Scans loader files in snapshot order and returns the first dependency any workspace list
   * claims; files whose workspace list is null, as after deletion, are skipped.
   */
  public @Nullable YarnPnpDependency findDependencyByFileOrDirectory(@NotNull VirtualFile fileOrDirectory) {
    Collection<YarnPnpFile> pnpFiles = getPnpFiles();
    for (YarnPnpFile file : pnpFiles) {
      YarnPnpWorkspaceList workspaceList = file.getWorkspaceList();
      if (workspaceList != null) {
        YarnPnpDependency dependency = workspaceList.findDependencyByFile(fileOrDirectory);
        if (dependency != null) {
          return dependency;
        }
      }
    }
    return null;
  }

  public @Nullable YarnPnpFile findPnpFile(@Nullable VirtualFile pnpJsFile) {
    // Exact-key lookup; a null argument returns null instead of reaching the concurrent map, which
    // rejects null keys.
    return pnpJsFile != null ? myFileMap.get(pnpJsFile) : null;
  }

  public static @NotNull YarnPnpManager getInstance(@NotNull Project project) {
    return project.getService(YarnPnpManager.class);
  }

  @Override
  public @NotNull YarnPnpManagerState getState() {
    return YarnPnpManagerState.convertFileListToState(myFileMap.values());
  }

  @Override
  public void loadState(@NotNull YarnPnpManagerState state) {
    // The new map is built completely before the old entries are cleared, so the live map is empty
    // only briefly.
    Map<VirtualFile, YarnPnpFile> map =
      ContainerUtil.map2Map(state.convertStateToFileList(myProject), (YarnPnpFile file) -> Pair.create(file.getPnpFile(), file));
    myFileMap.clear();
    myFileMap.putAll(map);
    resetSnapshot();
    if (myRefreshLibrariesAfterLoadingState) {
      // Acceptance is re-checked because roots or content may differ from when the state was
      // saved; files no longer accepted are dropped.
      refreshLibrariesAsync(myFileMap.values(), true);
    }
  }

  @TestOnly
  public void setRefreshLibrariesAfterLoadingState(boolean refreshLibrariesAfterLoadingState) {
    myRefreshLibrariesAfterLoadingState = refreshLibrariesAfterLoadingState;
  }

  /**
   * Runs on the bounded pool. Rejected files are removed without their own reload but set the
   * flag, so one combined reload happens at the end; refresh results are OR-ed, e.g. three files
   * where only the second reports a change still give exactly one reload.
   */
  private void refreshLibrariesAsync(@NotNull Collection<YarnPnpFile> files, boolean checkIfAccepted) {
    if (files.isEmpty()) {
      return;
    }
    // The collection may be a live view of myFileMap values; its iteration is weakly consistent
    // and may reflect concurrent additions or removals.
    ourExecutorService.execute(() -> {
      boolean reloadLibrariesNeeded = false;
      for (YarnPnpFile file : files) {
        if (checkIfAccepted) {
          boolean accepted = ReadAction.compute(() -> acceptPnpJsFile(file.getPnpFile()));
          if (!accepted) {
            handleFileDeleted(file.getPnpFile(), false);
            reloadLibrariesNeeded = true;
            continue;
          }
        }
        reloadLibrariesNeeded |= file.refresh();
      }
      LOG.info(reloadLibrariesNeeded ? "Libraries roots changed, reloading" : "No libraries roots changed");
      if (reloadLibrariesNeeded) {
        reloadLibrariesLater();
      }
      // Called after every refresh, so the interpreter listener is installed lazily on the first
      // completed refresh.
      scheduleUpdateOnNodeInterpreterChange();
    });
  }

  /**
   * Only for unit tests
   */
  @TestOnly
  public boolean isTaskExecutorEmpty() {
    return ((BoundedTaskExecutor)ourExecutorService).isEmpty();
  }

  private void scheduleUpdateOnNodeInterpreterChange() {
    // compareAndSet lets only one of two concurrently finishing tasks register; if the project is
    // already disposed the flag stays set and no listener is ever added.
    if (myInterpreterChangeListenerAdded.compareAndSet(false, true)) {
      ReadAction.run(() -> {
        if (!myProject.isDisposed()) {
          // The listener is tied to this manager as disposable; on an interpreter change every
          // known file is refreshed without re-checking acceptance.
          NodeJsInterpreterManager.getInstance(myProject).addChangeListener(new NodeJsInterpreterChangeListener() {
            @Override
            public void interpreterChanged(@Nullable NodeJsInterpreter newInterpreter) {
              refreshLibrariesAsync(myFileMap.values(), false);
            }
          }, this);
        }
      });
    }
  }

  public void addPnpJsFile(@NotNull VirtualFile pnpJsFile) {
    // The cheap lookup comes first so repeated events for a known file skip the index queries in
    // acceptPnpJsFile.
    if (myFileMap.get(pnpJsFile) != null || !acceptPnpJsFile(pnpJsFile)) {
      return;
    }
    YarnPnpFile file = new YarnPnpFile(pnpJsFile, myProject);
    // putIfAbsent settles a race between two concurrent adds of the same file, so the entity is
    // added and the refresh queued only once.
    if (myFileMap.putIfAbsent(pnpJsFile, file) != null) {
      return;
    }
    YarnPnpEntityHelperKt.addPnpEntity(myProject, file);
    resetSnapshot();
    refreshLibrariesAsync(Collections.singletonList(file), false);
  }

  /**
   * Accepts a valid, non-directory file with one of the two names, inside a content root, with no
   * node_modules directory between that root and the file, not in a library, in a JS-aware
   * project. E.g. root/app/.pnp.cjs passes; root/node_modules/pkg/.pnp.cjs fails.
   */
  private boolean acceptPnpJsFile(@NotNull VirtualFile pnpJsFile) {
    if (!pnpJsFile.isValid() || !isPnpJsFile(pnpJsFile)) {
      return false;
    }
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(myProject);
    VirtualFile contentRoot = fileIndex.getContentRootForFile(pnpJsFile, false);
    return contentRoot != null &&
           !JSLibraryUtil.hasDirectoryInPath(pnpJsFile, "node_modules", contentRoot) &&
           !fileIndex.isInLibrary(pnpJsFile) &&
           myJsAwareProject;
  }

  /**
   * Both caches are cleared together so the next getter rebuilds from the current map.
   */
  private void resetSnapshot() {
    myPnpFilesSnapshot = null;
    myRootToFileMap = null;
  }

  public @NotNull List<YarnPnpFile> getPnpFiles() {
    List<YarnPnpFile> files = myPnpFilesSnapshot;
    if (files == null) {
      // Immutable copy, so callers can iterate it while the map changes.
      files = List.copyOf(myFileMap.values());
      myPnpFilesSnapshot = files;
    }
    return files;
  }

  public boolean hasPnpFiles() {
    return !getPnpFiles().isEmpty();
  }

  public boolean isUnderPnp(@NotNull VirtualFile fileOrDirectory) {
    return findContainingPnpFile(fileOrDirectory) != null;
  }

  public @NotNull ModificationTracker getYarnChangeTracker() {
    return myYarnChangeTracker;
  }

  private @NotNull Map<VirtualFile, YarnPnpFile> getPnpRootToFileMap() {
    Map<VirtualFile, YarnPnpFile> rootToFileMap = myRootToFileMap;
    if (rootToFileMap == null) {
      // Keyed by the directory that holds each loader file; a file with no parent is logged and
      // left out.
      rootToFileMap = Map.copyOf(ContainerUtil.map2MapNotNull(
        myFileMap.values(),
        pnpFile -> {
          VirtualFile parent = pnpFile.getPnpFile().getParent();
          if (parent == null) {
            LOG.error("No parent for " + pnpFile.getPnpFile());
            return null;
          }
          return Pair.create(parent, pnpFile);
        }
      ));
      myRootToFileMap = rootToFileMap;
    }
    return rootToFileMap;
  }

  private void reloadLibrariesLater() {
    // Bumped even when no library manager is available, so dependents still see the change.
    myYarnChangeTracker.incModificationCount();
    JSLibraryManager libraryManager = getLibraryManager();
    if (libraryManager != null) {
      // With the workspace model in use, no rescanning hint is passed.
      libraryManager.scheduleCommitChanges(shouldUseWorkspaceModel() ? null : RootsChangeRescanningInfo.RESCAN_DEPENDENCIES_IF_NEEDED);
    }
  }

  private @Nullable JSLibraryManager getLibraryManager() {
    JSLibraryManager libraryManager = myLibraryManager;
    if (libraryManager == null) {
      // Read under a read action; null for a disposed project is not cached, so a later call tries
      // again.
      libraryManager = ReadAction.compute(() -> {
        return myProject.isDisposed() ? null : JSLibraryManager.getInstance(myProject);
      });
      myLibraryManager = libraryManager;
    }
    return libraryManager;
  }

  private void handleFileDeleted(@NotNull VirtualFile pnpJsFile, boolean reloadLibraries) {
    // remove yields null for an unknown file, making repeated or unrelated deletions no-ops.
    YarnPnpFile pnpFile = myFileMap.remove(pnpJsFile);
    if (pnpFile != null) {
      // Cleared so holders of this YarnPnpFile no longer see its dependencies.
      pnpFile.setWorkspaceList(null);
      YarnPnpEntityHelperKt.removePnpEntity(myProject, pnpFile);
      resetSnapshot();
      if (reloadLibraries) {
        reloadLibrariesLater();
      }
    }
  }

  private void handleFileContentChanged(@NotNull VirtualFile pnpJsFile) {
    YarnPnpFile pnpFile = myFileMap.get(pnpJsFile);
    // Only files already known are handled; content changes of unaccepted loader files do not add
    // them.
    if (pnpFile != null) {
      // The old entity is replaced here; the async refresh re-reads the content.
      YarnPnpEntityHelperKt.addPnpEntity(myProject, pnpFile);
      refreshLibrariesAsync(Collections.singletonList(pnpFile), false);
    }
  }

  /**
   * Resolves in three steps: the loader file for the nearest ancestor directory, the workspace
   * owning packageJson, then the dependency by name; null at any step gives null.
   */
  public @Nullable YarnPnpDependency findDependency(@NotNull VirtualFile packageJson, @NotNull String dependencyName) {
    YarnPnpWorkspaceList workspaceList = findWorkspaceList(packageJson);
    if (workspaceList != null) {
      YarnPnpWorkspace workspace = workspaceList.findWorkspaceByFile(packageJson);
      if (workspace != null) {
        return workspace.findDependencyByName(dependencyName);
      }
    }
    return null;
  }

  public @Nullable VirtualFile findInstalledPackageDir(@NotNull VirtualFile packageJson, @NotNull String dependencyName) {
    YarnPnpDependency dependency = findDependency(packageJson, dependencyName);
    return dependency != null ? dependency.resolveLocation() : null;
  }

  public @Nullable String getDependencyRequireableLocation(@NotNull VirtualFile packageJson, @NotNull String dependencyName) {
    YarnPnpDependency dependency = findDependency(packageJson, dependencyName);
    return dependency != null ? dependency.getRequireableLocation() : null;
  }

  private @Nullable YarnPnpWorkspaceList findWorkspaceList(@NotNull VirtualFile packageJson) {
    YarnPnpFile pnpFile = findContainingPnpFile(packageJson);
    return pnpFile != null ? pnpFile.getWorkspaceList() : null;
  }

  private @Nullable YarnPnpFile findContainingPnpFile(@NotNull VirtualFile file) {
    Map<VirtualFile, YarnPnpFile> pnpRootToFileMap = getPnpRootToFileMap();
    // Avoids walking up the directory tree when no loader files are known.
    if (pnpRootToFileMap.isEmpty()) {
      return null;
    }
    // Walks up from the file and returns the first directory mapped to a loader file, e.g. for
    // /repo/.pnp.cjs and /repo/sub/.pnp.cjs, /repo/sub/a/package.json resolves to the one in sub.
    return JSProjectUtil.traverseUpAndFindFirst(file, pnpRootToFileMap::get);
  }

  @Contract("null -> false")
  public static boolean isPnpJsFile(@Nullable VirtualFile file) {
    return file != null &&
           !file.isDirectory() &&
           isPnpJsFileName(file.getNameSequence());
  }

  @Contract("null -> false")
  public static boolean isPnpJsFileName(@Nullable CharSequence fileName) {
    // Exact, case-sensitive comparison; a null name matches neither.
    return StringUtil.equals(fileName, PNP_JS) || StringUtil.equals(fileName, PNP_CJS);
  }

  public static boolean shouldUseWorkspaceModel() {
    return true;
  }

  private class YarnPnpFileListener implements AsyncFileListener {
    @Override
    public @Nullable ChangeApplier prepareChange(@NotNull List<? extends @NotNull VFileEvent> events) {
      List<VFileEvent> relevantEvents = ContainerUtil.filter(events, YarnPnpFileListener::isRelevantEvent);
      // Returning null when nothing is relevant skips the apply phase entirely.
      if (relevantEvents.isEmpty()) {
        return null;
      }
      return new ChangeApplier() {
        @Override
        public void afterVfsChange() {
          // Runs after the VFS change, so each file already carries its new name and location when
          // acceptance is checked.
          for (VFileEvent event : relevantEvents) {
            if (event instanceof VFileDeleteEvent) {
              YarnPnpFileListener.this.tryDelete(event.getFile());
            }
            else if (event instanceof VFileContentChangeEvent) {
              YarnPnpFileListener.this.tryHandleFileContentChanged(event.getFile());
            }
            else if (event instanceof VFilePropertyChangeEvent renameEvent) {
              // The same VirtualFile is removed and re-added so its new name decides acceptance:
              // renaming a loader away drops it, renaming into a loader name adds it; renames that
              // keep the name are ignored.
              if (renameEvent.isRename() && !Objects.equals(renameEvent.getOldValue(), renameEvent.getNewValue())) {
                YarnPnpFileListener.this.tryDelete(renameEvent.getFile());
                YarnPnpFileListener.this.tryAdd(renameEvent.getFile());
              }
            }
            else if (event instanceof VFileMoveEvent) {
              // Removed and re-added so acceptance is judged at the new location.
              YarnPnpFileListener.this.tryDelete(event.getFile());
              YarnPnpFileListener.this.tryAdd(event.getFile());
            }
            else if (event instanceof VFileCreateEvent) {
              YarnPnpFileListener.this.tryAdd(event.getFile());
            }
            else if (event instanceof VFileCopyEvent) {
              YarnPnpFileListener.this.tryAdd(event.getFile());
            }
          }
        }
      };
    }

    private void tryAdd(@Nullable VirtualFile pnpJsFile) {
      if (pnpJsFile != null) {
        addPnpJsFile(pnpJsFile);
      }
    }

    private void tryDelete(@Nullable VirtualFile pnpJsFile) {
      if (pnpJsFile != null) {
        handleFileDeleted(pnpJsFile, true);
      }
    }

    private void tryHandleFileContentChanged(@Nullable VirtualFile pnpJsFile) {
      if (pnpJsFile != null) {
        handleFileContentChanged(pnpJsFile);
      }
    }

    /**
     * Creates are judged by child name since the file has no VirtualFile before the change;
     * renames match if either old or new name is a loader name; other property changes are
     * ignored; remaining events are judged by the current file.
     */
    private static boolean isRelevantEvent(@NotNull VFileEvent event) {
      if (event instanceof VFileCreateEvent) {
        return !((VFileCreateEvent)event).isDirectory() && isPnpJsFileName(((VFileCreateEvent)event).getChildName());
      }
      if (event instanceof VFilePropertyChangeEvent e) {
        if (e.isRename()) {
          CharSequence oldName = ObjectUtils.tryCast(e.getOldValue(), CharSequence.class);
          CharSequence newName = ObjectUtils.tryCast(e.getNewValue(), CharSequence.class);
          return isPnpJsFileName(oldName) || isPnpJsFileName(newName);
        }
        return false;
      }
      return isPnpJsFile(event.getFile());
    }
  }
}
