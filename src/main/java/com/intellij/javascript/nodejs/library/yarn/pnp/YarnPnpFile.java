/*
 * Holds one pnp file of a project and the workspace list loaded from it. refresh must run off the
 * dispatch thread and outside a read action; it loads a fresh list and, only when that list
 * differs from the current one, stores it and updates library entities. The update's callback
 * rebuilds the map from workspace location to synthetic library that findSyntheticLibrary reads. A
 * failed load yields null and keeps any ExecutionException for a test to rethrow.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpEntityHelperKt;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class YarnPnpFile {
  private static final Logger LOG = Logger.getInstance(YarnPnpFile.class);

  private final VirtualFile myPnpFile;
  private final Project myProject;
  /**
   * Volatile so getWorkspaceList on other threads sees what refresh writes.
   */
  private volatile YarnPnpWorkspaceList myWorkspaceList;
  /**
   * Lets only one load run at a time; a call that arrives during a load returns false at once.
   */
  private final AtomicBoolean myRefreshing = new AtomicBoolean(false);
  private ExecutionException myLastException;

  /**
   * Replaced whole and never changed in place, so readers see either the old or the new map; empty
   * until the first callback runs.
   */
  private volatile Map<String, YarnPnpSyntheticLibrary> myLibrariesCache = Map.of();

  YarnPnpFile(@NotNull VirtualFile pnpJsFile, @NotNull Project project) {
    myPnpFile = pnpJsFile;
    myProject = project;
  }

  @NotNull
  Project getProject() {
    return myProject;
  }

  boolean refresh() {
    ApplicationManager.getApplication().assertIsNonDispatchThread();
    // Loading must not hold the read lock; both assertions fail fast on a wrong thread.
    LOG.assertTrue(!ApplicationManager.getApplication().isReadAccessAllowed(), "Shouldn't be invoked under read action");

    if (myRefreshing.compareAndSet(false, true)) {
      try {
        YarnPnpWorkspaceList newWorkspaceList = loadWorkspaceList();
        YarnPnpWorkspaceList oldWorkspaceList = myWorkspaceList;
        // Two null lists count as equal, so repeated failed loads report no change, while a
        // failure after a success changes the list to null.
        boolean listChanged = !Objects.equals(oldWorkspaceList, newWorkspaceList);
        if (listChanged) {
          setWorkspaceList(newWorkspaceList);
        }
        return listChanged;
      }
      finally {
        myRefreshing.set(false);
      }
    }

    return false;
  }

  private @Nullable YarnPnpWorkspaceList loadWorkspaceList() {
    try {
      // Cleared first so a success after an earlier failure leaves nothing for
      // checkFileRefreshedSuccessfully to throw.
      myLastException = null;

      YarnPnpDependencyTreeLoader treeLoader = new YarnPnpDependencyTreeLoader(this);
      return treeLoader.load();
    }
    catch (ExecutionException e) {
      myLastException = e;
      LOG.info(e);
    }
    catch (Throwable t) {
      // Other failures are logged as errors but not recorded, so the test check cannot see them;
      // the list still becomes null.
      LOG.error(t);
    }
    return null;
  }

  public @NotNull VirtualFile getPnpFile() {
    return myPnpFile;
  }

  public @Nullable YarnPnpWorkspaceList getWorkspaceList() {
    return myWorkspaceList;
  }

  void setWorkspaceList(@Nullable YarnPnpWorkspaceList workspaceList) {
    myWorkspaceList = workspaceList;

    // The cache changes only inside this callback; until the helper calls it, lookups still use
    // the previous map.
    YarnPnpEntityHelperKt.updateLibraryEntities(myProject, this, syntheticLibraries -> {
      myLibrariesCache = ContainerUtil.map2Map(syntheticLibraries, library ->
        Pair.create(library.getWorkspace().getLocation(), library));
      return Unit.INSTANCE;
    });
  }

  @TestOnly
  public void checkFileRefreshedSuccessfully() throws ExecutionException {
    if (myLastException != null) {
      throw myLastException;
    }
  }

  @ApiStatus.Internal
  public @Nullable YarnPnpSyntheticLibrary findSyntheticLibrary(@NotNull String workspaceLocation) {
    // Returns null for any location missing from the last built map.
    return myLibrariesCache.get(workspaceLocation);
  }
}
