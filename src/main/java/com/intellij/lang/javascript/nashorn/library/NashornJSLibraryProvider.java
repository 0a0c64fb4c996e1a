/*
 * Registers a predefined "Nashorn" scripting library whose only file is a TypeScript declaration
 * file bundled as a class-path resource beside this class. Both overrides share one lazily
 * computed pointer to that file. If the resource cannot be found, an error is logged and both
 * methods return empty results rather than failing.
 */
package com.intellij.lang.javascript.nashorn.library;

import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.LightFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class NashornJSLibraryProvider extends JSPredefinedLibraryProvider {

  public static final String LIBRARY_NAME = "Nashorn";
  private static final String NASHORN_FILE_NAME = "nashorn.d.ts";

  /**
   * getResource with a bare file name resolves relative to this class's package, so the
   * declaration file must be packaged in the same resource directory as the class.
   */
  private static final NullableLazyValue<LightFilePointer> LIBRARY_FILE_POINTER = NullableLazyValue.atomicLazyNullable(() -> {
    URL libFileUrl = NashornJSLibraryProvider.class.getResource(NASHORN_FILE_NAME);
    if (libFileUrl == null) {
      Logger.getInstance(NashornJSLibraryProvider.class).
        error("Can not find URL for " + NASHORN_FILE_NAME + ", the installation is possibly broken.");
      return null;
    }
    return new LightFilePointer(VfsUtilCore.convertFromUrl(libFileUrl));
  });

  @Override
  public ScriptingLibraryModel @NotNull [] getPredefinedLibraries(@NotNull Project project) {
    // A null pointer means the resource lookup failed; returning the empty array leaves the
    // project without a library entry that points at nothing.
    final LightFilePointer pointer = LIBRARY_FILE_POINTER.getValue();
    if (pointer == null) return ScriptingLibraryModel.EMPTY_ARRAY;

    // One library containing exactly one file, the bundled declaration file.
    return new ScriptingLibraryModel[]{ScriptingLibraryModel.createPredefinedLibrary(
      LIBRARY_NAME, new VirtualFilePointer[]{pointer}, false)};
  }

  @Override
  public Collection<VirtualFile> getFilesForGlobalsProcessing() {
    final LightFilePointer pointer = LIBRARY_FILE_POINTER.getValue();
    // Even with a pointer, getFile can return null when the URL does not map to a virtual file, so
    // both levels are checked before building the collection.
    final VirtualFile file = pointer == null ? null : pointer.getFile();
    // A null file produces an empty set, so callers never receive a collection containing
    // null.
    return file == null ? Collections.emptySet() : Collections.singleton(file);
  }
}
