/*
 * Each scan session notifies registered listeners about visited files and adds newly found
 * node_modules directories to the project's NodeModulesDirectoryManager. Listeners from all
 * ScanningFileListenerContributor extensions are registered once per session, before any file is
 * visited. Each visitor then looks up listeners by the exact name of the file or directory. The
 * first not-yet-added, addable node_modules directory triggers one rescan for the whole session,
 * guarded by a shared AtomicBoolean. The rescan collects every such directory and passes them to
 * the manager in a single addNodeModulesDirs call. Checks that read project or file state run in
 * read actions, while the rescan runs after the visiting read action has returned.
 */
package com.intellij.javascript.nodejs.library;

import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentIteratorEx;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdaterImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.TreeNodeProcessingResult;
import com.intellij.util.indexing.roots.IndexableFileScanner;
import com.intellij.util.indexing.roots.kind.ContentOrigin;
import com.intellij.util.indexing.roots.kind.IndexableSetOrigin;
import com.intellij.util.indexing.roots.kind.ProjectFileOrDirOrigin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDetectingProjectFileScanner implements IndexableFileScanner {

  @Override
  public @NotNull ScanSession startSession(@NotNull Project project) {
    // One registrar per session, shared by every visitor the session hands out, so contributors
    // must register before scanning starts.
    ScanningFileListenerRegistrarImpl registrar = new ScanningFileListenerRegistrarImpl();
    for (ScanningFileListenerContributor listenerContributor
        : ScanningFileListenerContributor.EP_NAME.getExtensionList()) {
      listenerContributor.register(registrar);
    }

    // Shared by all visitors of this session; once it is set, later node_modules hits in the same
    // session start no further rescan.
    AtomicBoolean newNodeModulesScanned = new AtomicBoolean(false);
    ScanSession session = fileOrDirSet -> {
      // only content and single file/dir origins are visited
      if (!(fileOrDirSet instanceof ContentOrigin) && !(fileOrDirSet instanceof ProjectFileOrDirOrigin)) {
        return null;
      }
      return fileOrDir -> visitFileForNewNodeModules(project, newNodeModulesScanned, fileOrDirSet, fileOrDir, registrar);
    };
    return session;
  }

  /**
   * Inside a read action it fires name listeners and decides whether a rescan is due, returning a
   * Runnable only in that case. The Runnable runs after ReadAction.compute returns, so the nested
   * scan does not run inside this read action.
   */
  private static void visitFileForNewNodeModules(@NotNull Project project,
                                                 @NotNull AtomicBoolean newNodeModulesScanned,
                                                 @NotNull IndexableSetOrigin fileOrDirSet,
                                                 @NotNull VirtualFile fileOrDir,
                                                 @NotNull ScanningFileListenerRegistrarImpl registrar) {
    Runnable outsideReadActionRunnable = ReadAction.compute(() -> {
      // For a disposed project or an invalid file, no listener fires and no rescan is started.
      if (project.isDisposed() || !fileOrDir.isValid()) {
        return null;
      }
      String fileOrDirName = fileOrDir.getName();
      boolean isDirectory = fileOrDir.isDirectory();
      registrar.fireFileFound(project, fileOrDir, fileOrDirName, isDirectory);
      // Plain files, and directories that isNodeModulesDir rejects, end here once their listeners
      // have fired.
      if (!isDirectory || !NodeModulesDirectoryManager.isNodeModulesDir(fileOrDir)) {
        return null;
      }
      NodeModulesDirectoryManager nodeModulesDirectoryManager = NodeModulesDirectoryManager.getInstance(project);
      if (!nodeModulesDirectoryManager.isAdded(fileOrDir) && nodeModulesDirectoryManager.canAddNodeModulesDir(fileOrDir)) {
        return () -> {
          // Other visitors hitting a new node_modules directory block here until the first rescan
          // finishes; compareAndSet then fails and they return without scanning.
          synchronized (newNodeModulesScanned) {
            if (newNodeModulesScanned.compareAndSet(false, true)) {
              // A single file or directory origin limits the rescan to that file or directory. A
              // content origin gives null, which scans the whole project.
              VirtualFile root = fileOrDirSet instanceof ProjectFileOrDirOrigin projectFileSet
                                 ? projectFileSet.getFileOrDir()
                                 : null;
              scanAndAddAllNewNodeModulesDirs(nodeModulesDirectoryManager, root);
            }
          }
        };
      }
      return null;
    });
    if (outsideReadActionRunnable != null) {
      outsideReadActionRunnable.run();
    }
  }

  private static void scanAndAddAllNewNodeModulesDirs(@NotNull NodeModulesDirectoryManager nodeModulesDirectoryManager, @Nullable VirtualFile root) {
    // The finally block copies this list into a plain ArrayList before finish receives it.
    List<VirtualFile> newNodeModulesDirs = Collections.synchronizedList(new ArrayList<>());
    AtomicBoolean pfiScanIsFinished = new AtomicBoolean(false);
    try {
      scan(
        nodeModulesDirectoryManager.getProject(),
        root,
        fileOrDir -> {
          if (isNewNodeModules(fileOrDir, nodeModulesDirectoryManager)) {
            // Set in the finally block, so a callback arriving after scan returned or threw fails
            // with an AssertionError instead of adding to a list that has already been handed on.
            if (pfiScanIsFinished.get()) {
              throw new AssertionError("Visiting file after scan finished");
            }
            newNodeModulesDirs.add(fileOrDir);
            // The children of a collected directory are not visited, so node_modules directories
            // nested inside it are not collected on their own.
            return TreeNodeProcessingResult.SKIP_CHILDREN;
          }
          else {
            return TreeNodeProcessingResult.CONTINUE;
          }
        });
    }
    finally {
      // Runs even if scan throws, so directories collected up to that point are still added.
      pfiScanIsFinished.set(true);
      finish(nodeModulesDirectoryManager, new ArrayList<>(newNodeModulesDirs));
    }
  }

  private static void scan(@NotNull Project project,
                           @Nullable VirtualFile root,
                           @NotNull ContentIteratorEx contentIterator) {
    if (root != null) {
      // Only the index lookup runs in a read action; iterateContentUnderDirectory is called
      // outside it.
      ProjectFileIndex fileIndex = ReadAction.compute(() -> ProjectFileIndex.getInstance(project));
      fileIndex.iterateContentUnderDirectory(root, contentIterator);
    }
    else {
      // Whole-project scan: the same iterator is returned for every module, so results from all
      // modules go into one list.
      PushedFilePropertiesUpdaterImpl.scanProject(project, module -> contentIterator);
    }
  }

  private static boolean isNewNodeModules(@NotNull VirtualFile fileOrDir, @NotNull NodeModulesDirectoryManager nodeModulesDirectoryManager) {
    // Repeats the visitor's tests, plus a disposal check, because the scan can run after the visit
    // that started it. isDirectory and isValid come first, before any manager call.
    return ReadAction.compute(() -> fileOrDir.isDirectory()
                                    && fileOrDir.isValid()
                                    && !nodeModulesDirectoryManager.getProject().isDisposed()
                                    && NodeModulesDirectoryManager.isNodeModulesDir(fileOrDir)
                                    && !nodeModulesDirectoryManager.isAdded(fileOrDir)
                                    && nodeModulesDirectoryManager.canAddNodeModulesDir(fileOrDir)
                                    );
  }

  private static void finish(@NotNull NodeModulesDirectoryManager nodeModulesDirectoryManager,
                             @NotNull List<VirtualFile> newNodeModulesDirs) {
    // An empty list takes no read action and makes no manager call.
    if (!newNodeModulesDirs.isEmpty()) {
      ReadAction.run(() -> {
        // If the project was disposed during the scan, the collected directories are dropped.
        if (!nodeModulesDirectoryManager.getProject().isDisposed()) {
          nodeModulesDirectoryManager.addNodeModulesDirs(newNodeModulesDirs);
        }
      });
    }
  }

  /**
   * Listeners are keyed by exact name, with separate maps for files and directories, so a
   * directory visit only reaches listeners registered with includeDirs.
   */
  private static class ScanningFileListenerRegistrarImpl implements ScanningFileListenerContributor.Registrar {
    private final MultiMap<String, ScanningFileListener> myFileListeners = new MultiMap<>();
    private final MultiMap<String, ScanningFileListener> myDirectoryListeners = new MultiMap<>();

    @Override
    public void registerFileListener(@NotNull String fileName,
                                     boolean includeDirs,
                                     @NotNull ScanningFileListener listener) {
      // With includeDirs set the listener is stored in both maps, so it is called for plain files
      // and directories of that name.
      if (includeDirs) {
        myFileListeners.putValue(fileName, listener);
        myDirectoryListeners.putValue(fileName, listener);
      }
      else {
        myFileListeners.putValue(fileName, listener);
      }
    }

    /**
     * Example: a listener registered for "package.json" with includeDirs false is called for a
     * file named package.json, but not for a directory of that name.
     */
    private void fireFileFound(@NotNull Project project,
                               @NotNull VirtualFile fileOrDir,
                               @NotNull String fileOrDirName,
                               boolean isDirectory) {
      MultiMap<String, ScanningFileListener> fileListeners;
      if (isDirectory) {
        fileListeners = myDirectoryListeners;
      }
      else {
        fileListeners = myFileListeners;
      }
      doFire(fileListeners, project, fileOrDir, fileOrDirName);
    }

    private static void doFire(@NotNull MultiMap<String, ScanningFileListener> listenersMap,
                               @NotNull Project project,
                               @NotNull VirtualFile fileOrDir,
                               @NotNull String fileOrDirName) {
      Collection<ScanningFileListener> listeners = listenersMap.get(fileOrDirName);
      if (!listeners.isEmpty()) {
        for (ScanningFileListener listener : listeners) {
          listener.fileFound(project, fileOrDir);
        }
      }
    }
  }


}
