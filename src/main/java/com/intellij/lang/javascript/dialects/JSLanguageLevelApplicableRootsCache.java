/*
 * Keeps a per-project set of JavaScript library directories, built lazily from
 * JSLanguageLevelPusher.getApplicableLibraryFiles. The set is dropped whenever module roots,
 * workspace-model library entities or the JS library manager change. The constructor subscribes to
 * all three topics, and each listener only nulls the field, so the next read recomputes the set.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.backend.workspace.WorkspaceModelChangeListener;
import com.intellij.platform.backend.workspace.WorkspaceModelTopics;
import com.intellij.platform.workspace.jps.entities.LibraryEntity;
import com.intellij.platform.workspace.storage.EntityChange;
import com.intellij.platform.workspace.storage.VersionedStorageChange;
import com.intellij.util.messages.MessageBusConnection;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JSLanguageLevelApplicableRootsCache {
  private final Project myProject;
  /**
   * Null means not built yet or stale; volatile so that a reset made on a listener thread is seen
   * by readers.
   */
  private volatile @Nullable Set<VirtualFile> applicableDirs;

  static JSLanguageLevelApplicableRootsCache getInstance(@NotNull Project project) {
    return project.getService(JSLanguageLevelApplicableRootsCache.class);
  }

  JSLanguageLevelApplicableRootsCache(@NotNull Project project) {
    myProject = project;
    MessageBusConnection connection = myProject.getMessageBus().connect();
    connection.subscribe(ModuleRootListener.TOPIC, new ModuleRootListener() {
      @Override
      public void rootsChanged(@NotNull ModuleRootEvent event) {
        // Root changes that come only from the workspace model are left to the listener below,
        // which resets only when library entities changed.
        if (!event.isCausedByWorkspaceModelChangesOnly()) {
          resetCachedDirs();
        }
      }
    });
    connection.subscribe(WorkspaceModelTopics.CHANGED, new WorkspaceModelChangeListener() {
      @Override
      public void changed(@NotNull VersionedStorageChange event) {
        List<EntityChange<LibraryEntity>> changes = event.getChanges(LibraryEntity.class);
        if (!changes.isEmpty()) {
          resetCachedDirs();
        }
      }
    });
    connection.subscribe(JSLibraryManager.TOPIC, (JSLibraryManager.JSLibraryManagerChangeListener)this::resetCachedDirs);
  }

  private void resetCachedDirs() {
    applicableDirs = null;
  }

  @NotNull Set<VirtualFile> getApplicableLibraryFiles() {
    // Reads the field once into a local, so a reset between the null check and the return cannot
    // produce null; two threads may both compute, and the last write wins.
    var result = applicableDirs;
    if (result == null) {
      // Set.copyOf drops duplicate roots from the list and gives an unmodifiable set.
      result = Set.copyOf(JSLanguageLevelPusher.getApplicableLibraryFiles(myProject));
      applicableDirs = result;
    }
    return result;
  }
}
