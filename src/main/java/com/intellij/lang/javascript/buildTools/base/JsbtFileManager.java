/*
 * Tracks a project's build files in an insertion-ordered map from each file to its last fetched
 * structure, and tells registered listeners when files are added, selected, removed or swapped, or
 * when the sorting mode changes. Fetching a structure takes three thread hops. A UI-thread step
 * optionally saves all documents, a pooled thread asks the service to parse the file, and the
 * result or wrapped error is stored and delivered back on the UI thread. A virtual file listener
 * is registered when a build file is stored and is dropped when the map is cleared or its last
 * file is removed. While registered, it removes build files that are deleted themselves or deleted
 * with an ancestor directory.
 */
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.CatchingConsumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JsbtFileManager implements Disposable {
  private final Project myProject;
  /**
   * A present key with a null value means the file is known but has no cached structure, because
   * it was never fetched or its last fetch failed. Re-putting an existing key keeps its position
   * in the order.
   */
  private final @NotNull LinkedHashMap<VirtualFile, JsbtFileStructure> myBuildfiles = new LinkedHashMap<>();
  /**
   * Copy-on-write, so the fire loops iterate a snapshot even if a listener adds or removes
   * listeners while being notified.
   */
  private final List<JsbtFileListener> myListeners =
    ContainerUtil.createLockFreeCopyOnWriteList();
  private final JsbtService myService;

  /**
   * Set by setDetectionDone or by any addBuildfile call, and never reset here.
   */
  private boolean myDetectionDone = false;
  private @Nullable VirtualFileListener myVirtualFileListener;
  private @NotNull JsbtSortingMode mySortingMode = JsbtSortingMode.DEFINITION_ORDER;

  public JsbtFileManager(@NotNull Project project, @NotNull JsbtService service) {
    myProject = project;
    myService = service;
  }

  /**
   * Clears everything without telling listeners about the dropped files.
   */
  @Override
  public void dispose() {
    myListeners.clear();
    myBuildfiles.clear();
    removeVirtualFileListener();
  }

  public boolean isDetectionDone() {
    return myDetectionDone;
  }

  public void setDetectionDone() {
    myDetectionDone = true;
  }

  /**
   * Adapts fetchStructureWithPresentableName for callers that want the bare
   * JsbtTaskFetchException: structures pass straight through, and the wrapper's inner exception is
   * unwrapped before delivery.
   */
  public final void fetchStructure(@NotNull final VirtualFile buildfile,
                                   @NotNull final CatchingConsumer<? super JsbtFileStructure, ? super JsbtTaskFetchException> consumer) {
    fetchStructureWithPresentableName(buildfile,
                                      new CatchingConsumer<JsbtFileStructure, JsbtTaskFetchException.WrapperException>() {
                                        @Override
                                        public void consume(@NotNull JsbtFileStructure structure) {
                                          consumer.consume(structure);
                                        }

                                        @Override
                                        public void consume(@NotNull JsbtTaskFetchException.WrapperException e) {
                                          consumer.consume(e.getJsbtTaskFetchException());
                                        }
                                      });
  }

  public final void fetchStructureWithPresentableName(@NotNull final VirtualFile buildfile,
                                                      @NotNull final CatchingConsumer<? super JsbtFileStructure, ? super JsbtTaskFetchException.WrapperException> consumer) {
    // The first hop runs on the UI thread, where documents can be saved, so a fetch that reads the
    // file from disk sees pending editor edits. Every invokeLater here is tied to the project's
    // disposed condition, so nothing runs after the project is gone.
    ApplicationManager.getApplication().invokeLater(
      () -> {
        if (shouldSaveAllDocumentBeforeFetch()) {
          FileDocumentManager.getInstance().saveAllDocuments();
        }
        // Parsing and updateInBackground run on a pooled thread, keeping the slow work off the UI
        // thread.
        ApplicationManager.getApplication().executeOnPooledThread(
          () -> {
            try {
              final JsbtFileStructure fileStructure = myService.fetchBuildfileStructure(buildfile);
              fileStructure.updateInBackground(myProject);
              // The map and the consumer are only touched back on the UI thread.
              // ModalityState.any() lets delivery happen even while a modal dialog is open.
              ApplicationManager.getApplication().invokeLater(() -> {
                                                                       myBuildfiles.put(buildfile, fileStructure);
                                                                       consumer.consume(fileStructure);
                                                                     }, ModalityState.any(),
                                                              myProject.getDisposed());
            }
            catch (final JsbtTaskFetchException e) {
              final JsbtTaskFetchException.WrapperException exception = new JsbtTaskFetchException.WrapperException(e, myService);
              ApplicationManager.getApplication().invokeLater(() -> {
                                                                       // A failed fetch stores null, so the file stays
                                                                       // listed but getCachedStructure returns null for it.
                                                                       myBuildfiles.put(buildfile, null);
                                                                       consumer.consume(exception);
                                                                     }, ModalityState.any(),
                                                              myProject.getDisposed());
            }
          }
        );
      }, myProject.getDisposed()
    );
  }

  /**
   * Subclasses override this and return false to skip saving all documents before each fetch.
   */
  protected boolean shouldSaveAllDocumentBeforeFetch() {
    return true;
  }

  /**
   * Unlike removeBuildfile, this fires no removal events for the cleared files.
   */
  public void clearAllBuildfiles() {
    myBuildfiles.clear();
    removeVirtualFileListener();
  }

  /**
   * Adding a file that is already known reports it as selected rather than added, and keeps its
   * cached structure. A new file enters with no structure.
   */
  public void addBuildfile(@NotNull final VirtualFile file){
    myDetectionDone = true;

    if (myBuildfiles.containsKey(file)) {
      fireBuildfileSelected(file);
    }
    else {
      myBuildfiles.put(file, null);
      fireBuildfileAdded(file);
      ensureVirtualFileListenerAdded();
    }
  }

  /**
   * Registration uses this manager as parent disposable, so the listener is also dropped when the
   * manager is disposed.
   */
  private void ensureVirtualFileListenerAdded() {
    if (myVirtualFileListener == null) {
      myVirtualFileListener = new MyVirtualFileListener();
      VirtualFileManager.getInstance().addVirtualFileListener(myVirtualFileListener, this);
    }
  }

  private void removeVirtualFileListener() {
    if (myVirtualFileListener != null) {
      VirtualFileManager.getInstance().removeVirtualFileListener(myVirtualFileListener);
      myVirtualFileListener = null;
    }
  }

  /**
   * Unlike addBuildfile, this stores a ready structure, replacing any existing one, and fires no
   * listener event.
   */
  protected void addBuildfileStructure(@NotNull JsbtFileStructure fileStructure) {
    myBuildfiles.put(fileStructure.getBuildfile(), fileStructure);
    ensureVirtualFileListenerAdded();
  }

  /**
   * Returns null both for unknown files and for known files without a structure; containsBuildfile
   * tells the two apart.
   */
  public @Nullable JsbtFileStructure getCachedStructure(@NotNull VirtualFile buildfile) {
    return myBuildfiles.get(buildfile);
  }

  /**
   * Unknown files are ignored and fire no event. Removing the last file also unregisters the
   * file-system listener.
   */
  public void removeBuildfile(@NotNull final VirtualFile file){
    if (myBuildfiles.containsKey(file)) {
      myBuildfiles.remove(file);

      fireBuildfileRemoved(file);
      if (myBuildfiles.isEmpty()) {
        removeVirtualFileListener();
      }
    }
  }

  public boolean containsBuildfile(@NotNull final VirtualFile buildfile){
    return myBuildfiles.containsKey(buildfile);
  }

  /**
   * A live key view in insertion order, so later map changes show through it.
   */
  public @NotNull Collection<VirtualFile> getBuildfiles() {
    return myBuildfiles.keySet();
  }

  public boolean hasBuildfiles(){
    return !myBuildfiles.isEmpty();
  }

  /**
   * With a parent disposable, the listener is removed automatically when that parent is disposed.
   * With null, the caller must call removeListener.
   */
  public void addListener(@NotNull final JsbtFileListener listener, @Nullable Disposable parentDisposable) {
    myListeners.add(listener);
    if (parentDisposable != null) {
      Disposer.register(parentDisposable, new Disposable() {
        @Override
        public void dispose() {
          myListeners.remove(listener);
        }
      });
    }
  }

  public void removeListener(@NotNull final JsbtFileListener listener){
    myListeners.remove(listener);
  }

  private void fireBuildfileAdded(@NotNull final VirtualFile buildfile){
    for (JsbtFileListener listener: myListeners){
      listener.onBuildfileAdded(buildfile);
    }
  }

  private void fireBuildfileSelected(@NotNull final VirtualFile buildfile){
    for (JsbtFileListener listener: myListeners){
      listener.onBuildfileSelected(buildfile);
    }
  }

  private void fireBuildfileRemoved(@NotNull final VirtualFile buildfile){
    for (JsbtFileListener listener: myListeners){
      listener.onBuildfileRemoved(buildfile);
    }
  }

  public @NotNull JsbtSortingMode getSortingMode() {
    return mySortingMode;
  }

  /**
   * Listeners hear only of a real change; setting the current mode again fires nothing.
   */
  public void setSortingMode(@NotNull JsbtSortingMode sortingMode) {
    final JsbtSortingMode oldSortingMode = mySortingMode;
    mySortingMode = sortingMode;

    if (oldSortingMode != sortingMode) {
      for (JsbtFileListener listener: myListeners){
        listener.onSortingModeChanged(sortingMode);
      }
    }
  }

  /**
   * An unknown old file is ignored and fires no event. Otherwise the new file is appended at the
   * end, or keeps its slot if already present, and its structure is reset to null.
   */
  public void changeBuildfile(@NotNull VirtualFile oldBuildfile, @NotNull VirtualFile newBuildfile) {
    if (myBuildfiles.containsKey(oldBuildfile)) {
      myBuildfiles.remove(oldBuildfile);
      myBuildfiles.put(newBuildfile, null);
      for (JsbtFileListener listener: myListeners){
        listener.onBuildfileChanged(oldBuildfile, newBuildfile);
      }
    }
  }

  private class MyVirtualFileListener implements VirtualFileListener {
    @Override
    public void beforeFileDeletion(@NotNull VirtualFileEvent event) {
      final VirtualFile file = event.getFile();
      if (file.isDirectory()) {
        // Matches are collected into a list first because removeBuildfile changes the map, which
        // would break iterating its key set directly.
        final List<VirtualFile> filesToRemove = ContainerUtil.filter(
          myBuildfiles.keySet(),
          buildfile -> VfsUtilCore.isAncestor(file, buildfile, true));
        for (VirtualFile fileToRemove : filesToRemove) {
          removeBuildfile(fileToRemove);
        }
      }
      else {
        if (myBuildfiles.containsKey(file)) {
          removeBuildfile(file);
        }
      }
    }
  }
}
