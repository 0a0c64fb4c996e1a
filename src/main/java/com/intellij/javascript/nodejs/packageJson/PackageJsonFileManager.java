/*
 * Tracks which package.json files of a project count as project content, saves their paths to a
 * cache file, and tells subscribers when files enter or leave that set. The set is an immutable
 * snapshot that is replaced as a whole under LOCK, and each real change increments the
 * modification tracker. Change batches are published later on the UI thread through CHANGES_TOPIC.
 * Callers report additions, removals and content edits. getValidPackageJsonFiles and rootsChanged
 * prune the set, and only rootsChanged also re-checks whether files are still accepted. loadState
 * restores the set from saved paths without publishing anything.
 */
package com.intellij.javascript.nodejs.packageJson;

import com.google.common.collect.ImmutableSet;
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AppUIUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(name = "NodePackageJsonFileManager", storages = @Storage("$CACHE_FILE$"))
public final class PackageJsonFileManager implements PersistentStateComponent<PackageJsonFileManager.State> {
  private final Project myProject;
  /**
   * Guards reads and replacements of myPackageJsonFiles together with the tracker increments that
   * go with them.
   */
  private final Object LOCK = new Object();
  /**
   * Never changed in place, only swapped for a new unmodifiable set, so a snapshot read under the
   * lock can be iterated after the lock is released.
   */
  private Set<VirtualFile> myPackageJsonFiles = Collections.emptySet();
  private final SimpleModificationTracker myTracker = new SimpleModificationTracker();
  /**
   * When false, accept rejects every file, so the set can then gain entries only through
   * loadState.
   */
  private final boolean myJsAwareProject;

  public PackageJsonFileManager(@NotNull Project project) {
    this.myProject = project;
    myJsAwareProject = !NodeModulesDirectoryManager.isIdeaProject(project);
  }

  public @NotNull ModificationTracker getModificationTracker() {
    return myTracker;
  }

  /**
   * With BroadcastDirection.NONE, only subscribers on this project's own message bus receive the
   * events.
   */
  @Topic.ProjectLevel
  public static final Topic<PackageJsonChangesListener> CHANGES_TOPIC = new Topic<>(PackageJsonChangesListener.class, Topic.BroadcastDirection.NONE);

  public interface PackageJsonChangesListener {
    void onChange(@NotNull List<@NotNull PackageJsonChangeEvent> events);
  }

  public static final class PackageJsonChangeEvent {
    private final @NotNull PackageJsonEventType myType;
    private final @NotNull VirtualFile myFile;

    private PackageJsonChangeEvent(@NotNull PackageJsonEventType type, @NotNull VirtualFile file) {
      myType = type;
      myFile = file;
    }

    public @NotNull PackageJsonEventType getType() {
      return myType;
    }

    public @NotNull VirtualFile getFile() {
      return myFile;
    }
  }

  public enum PackageJsonEventType {
    CREATED, CHANGED, DELETED
  }

  public void onPackageJsonAdded(@NotNull VirtualFile packageJson) {
    updatePackageJsonFiles(Collections.emptyList(), List.of(packageJson));
  }

  public void onPackageJsonRemoved(@NotNull VirtualFile packageJson) {
    updatePackageJsonFiles(List.of(packageJson), Collections.emptyList());
  }

  /**
   * A file already in the set only bumps the tracker and publishes CHANGED. An unknown file is
   * handled as an addition, so it is filtered by accept, and a rejected file produces no event at
   * all.
   */
  public void onPackageJsonContentChanged(@NotNull VirtualFile packageJson) {
    boolean alreadyAdded;
    synchronized (LOCK) {
      alreadyAdded = myPackageJsonFiles.contains(packageJson);
      if (alreadyAdded) {
        myTracker.incModificationCount();
      }
    }
    if (alreadyAdded) {
      publishEvents(List.of(new PackageJsonChangeEvent(PackageJsonEventType.CHANGED, packageJson)));
    }
    else {
      updatePackageJsonFiles(Collections.emptyList(), List.of(packageJson));
    }
  }

  public @NotNull Set<@NotNull VirtualFile> getValidPackageJsonFiles() {
    Set<@NotNull VirtualFile> packageJsonFiles;
    synchronized (LOCK) {
      packageJsonFiles = myPackageJsonFiles;
    }
    // Passing false removes only files that are no longer valid; the content check is left to
    // rootsChanged, which runs inside a read action.
    return filterAndUpdate(packageJsonFiles, false);
  }

  private @NotNull Set<@NotNull VirtualFile> filterAndUpdate(@NotNull Set<@NotNull VirtualFile> packageJsonFiles, boolean checkIsInContent) {
    Set<VirtualFile> toRemove = new HashSet<>();
    for (VirtualFile f : packageJsonFiles) {
      // && binds tighter than ||, so invalid files are always dropped, while accept is consulted
      // only when checkIsInContent is true.
      if (!f.isValid() || checkIsInContent && !accept(f)) {
        toRemove.add(f);
      }
    }
    if (!toRemove.isEmpty()) {
      // Removal is applied to the current set rather than to the snapshot passed in, so concurrent
      // additions survive; the result is the set after that removal.
      return updatePackageJsonFiles(toRemove, Collections.emptyList());
    }
    return packageJsonFiles;
  }

  private boolean accept(@NotNull VirtualFile packageJson) {
    if (!packageJson.isValid() || !PackageJsonUtil.isPackageJsonFile(packageJson)) return false;
    // A file is accepted only if it has a project base directory, the project is JS-aware, and
    // JSLibraryUtil.hasDirectoryInPath finds no node_modules directory between the file and that
    // base.
    VirtualFile root = JSProjectUtil.getBaseDirectoryForFile(myProject, packageJson, true);
    return root != null && myJsAwareProject && !JSLibraryUtil.hasDirectoryInPath(packageJson, "node_modules", root);
  }

  public void rootsChanged() {
    Set<@NotNull VirtualFile> packageJsonFiles;
    synchronized (LOCK) {
      packageJsonFiles = myPackageJsonFiles;
    }
    // accept resolves base directories, so the filtering runs in a read action and is skipped once
    // the project is disposed.
    ReadAction.run(() -> {
      if (!myProject.isDisposed()) {
        filterAndUpdate(packageJsonFiles, true);
      }
    });
  }

  private Set<@NotNull VirtualFile> updatePackageJsonFiles(@NotNull Collection<@NotNull VirtualFile> toRemove, @NotNull Collection<@NotNull VirtualFile> toAdd) {
    // accept runs before LOCK is taken, so no filesystem or project lookups happen while the lock
    // is held.
    toAdd = ContainerUtil.filter(toAdd, file -> accept(file));
    if (!toRemove.isEmpty() || !toAdd.isEmpty()) {
      List<PackageJsonChangeEvent> events = new ArrayList<>();
      Set<VirtualFile> newFiles;
      synchronized (LOCK) {
        // Copy-on-write: edits go to a fresh copy that replaces the field below.
        newFiles = new HashSet<>(this.myPackageJsonFiles);
        for (VirtualFile r : toRemove) {
          // Events are created only for real changes. For example, with the set {a}, removing {a,
          // b} and adding {c} yields DELETED a and CREATED c, and b is ignored.
          if (newFiles.remove(r)) {
            events.add(new PackageJsonChangeEvent(PackageJsonEventType.DELETED, r));
          }
        }
        for (VirtualFile a : toAdd) {
          if (newFiles.add(a)) {
            events.add(new PackageJsonChangeEvent(PackageJsonEventType.CREATED, a));
          }
        }
        this.myPackageJsonFiles = Collections.unmodifiableSet(newFiles);
        if (!events.isEmpty()) {
          // The tracker moves only when membership actually changed, so repeating an addition does
          // not invalidate dependent caches.
          myTracker.incModificationCount();
        }
      }
      if (!events.isEmpty()) {
        // Published outside the lock; delivery is asynchronous anyway.
        publishEvents(events);
      }
      return newFiles;
    }
    else {
      // Nothing was passed in after filtering, so the current snapshot is returned unchanged.
      synchronized (LOCK) {
        return myPackageJsonFiles;
      }
    }
  }

  private void publishEvents(@NotNull List<@NotNull PackageJsonChangeEvent> events) {
    // Delivered later on the UI thread; by then a file may have been deleted, so events other than
    // DELETED that refer to invalid files are dropped and an empty batch is not sent.
    AppUIUtil.invokeLaterIfProjectAlive(myProject, () -> {
      List<@NotNull PackageJsonChangeEvent> validEvents =
        ContainerUtil.filter(events, event -> event.myType == PackageJsonEventType.DELETED || event.myFile.isValid());
      if (!validEvents.isEmpty()) {
        myProject.getMessageBus().syncPublisher(CHANGES_TOPIC).onChange(validEvents);
      }
    });
  }

  @Override
  public State getState() {
    // Sorting makes the saved path list independent of set iteration order. Building the state
    // also prunes invalid files, which can publish DELETED events.
    return new State(getValidPackageJsonFiles().stream().map(VirtualFile::getPath).sorted().collect(Collectors.toList()));
  }

  @Override
  public void loadState(@NotNull PackageJsonFileManager.State state) {
    // Paths that no longer resolve, or that are not package.json files, are skipped. accept is not
    // applied here, and neither the tracker nor subscribers are notified.
    List<VirtualFile> files = new SmartList<>();
    for (String path : state.myPaths) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
      if (file != null && file.isValid() && PackageJsonUtil.isPackageJsonFile(file)) {
        files.add(file);
      }
    }
    synchronized (LOCK) {
      myPackageJsonFiles = ImmutableSet.copyOf(files);
    }
  }

  public static @NotNull PackageJsonFileManager getInstance(@NotNull Project project) {
    return project.getService(PackageJsonFileManager.class);
  }

  /**
   * Serialized form of the set: the paths as "path" elements under "packageJsonPaths".
   */
  static class State {
    @SuppressWarnings("unused")
    @XCollection(propertyElementName = "packageJsonPaths", elementName = "path")
    public final List<String> myPaths = new SmartList<>();

    State() {
    }

    State(@NotNull List<String> paths) {
      myPaths.addAll(paths);
    }
  }
}
