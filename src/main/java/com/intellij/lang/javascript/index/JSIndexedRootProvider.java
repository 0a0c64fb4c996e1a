/*
 * Supplies the indexer with predefined JavaScript library files. Per-project library files come
 * from the project's predefined library manager. The set of required library files is cached in a
 * volatile field and rebuilt lazily. That cache is cleared when the predefined library provider
 * extensions change, and it is also rebuilt when any cached file has become invalid, so the next
 * call after either event recomputes it.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.library.JSLibraryKind;
import com.intellij.lang.javascript.library.JSPredefinedLibraryManager;
import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider;
import com.intellij.openapi.extensions.ExtensionPointUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryKind;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.IndexableSetContributor;
import com.intellij.webcore.libraries.ScriptingIndexableSetContributor;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSIndexedRootProvider extends ScriptingIndexableSetContributor {
  /**
   * Lazily filled cache, where null means it must be recomputed. It is volatile so a reset made by
   * the change listener is seen by readers on other threads.
   */
  private volatile Set<VirtualFile> myRequiredLibraryFiles;

  public JSIndexedRootProvider() {
    // The listener's disposable lives as long as this contributor's extension registration, so the
    // reset stops once the contributor is unloaded.
    JSPredefinedLibraryProvider.EP_NAME.addChangeListener(
      () -> myRequiredLibraryFiles = null,
      ExtensionPointUtil.createExtensionDisposable(this, IndexableSetContributor.EP_NAME));
  }

  @Override
  protected Set<VirtualFile> getPredefinedLibraryFiles(@NotNull Project project) {
    final JSPredefinedLibraryManager manager = JSPredefinedLibraryManager.getPredefinedLibraryManager(project);
    Set<VirtualFile> files = manager.getLibraryFiles();
    // If any file was deleted or invalidated, clear the manager's cache and ask again so stale
    // files are not handed to the indexer.
    if (VfsUtilCore.hasInvalidFiles(files)) {
      manager.invalidatePredefinedLibrariesCache();
      files = manager.getLibraryFiles();
    }

    return files;
  }

  @Override
  @NotNull
  public Set<VirtualFile> getPredefinedFilesToIndex() {
    Set<VirtualFile> result = myRequiredLibraryFiles;
    // A cached set holding any invalid file is treated like an empty cache and rebuilt.
    if (result == null || VfsUtilCore.hasInvalidFiles(result)) {
      result = JSPredefinedLibraryProvider.getAllRequiredLibraryFilesToIndex();
      myRequiredLibraryFiles = result;
    }

    return result;
  }

  @Override
  public LibraryKind getLibraryKind() {
    return JSLibraryKind.INSTANCE;
  }

  @Override
  @NotNull
  public String getDebugName() {
    return "JS required libraries";
  }
}
