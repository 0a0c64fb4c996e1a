// Stand-in for the host platform's ScriptingLibraryModelBackedBySyntheticLibrary: a scripting library whose roots a synthetic library holds.
package com.intellij.webcore.libraries;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public abstract class ScriptingLibraryModelBackedBySyntheticLibrary extends ScriptingLibraryModel {
  protected ScriptingLibraryModelBackedBySyntheticLibrary(@NotNull String name, String @NotNull [] urls, @NotNull LibraryLevel level,
                                                          boolean frameworkLibrary) {
    super(name, pointers(urls));
  }

  private static VirtualFilePointer @NotNull [] pointers(String @NotNull [] urls) {
    VirtualFilePointer[] pointers = new VirtualFilePointer[urls.length];
    for (int i = 0; i < urls.length; i++) {
      pointers[i] = VirtualFilePointerManager.getInstance().create(urls[i], ApplicationManager.getApplication(), null);
    }
    return pointers;
  }

  public abstract @Nullable SyntheticLibrary getSyntheticLibrary();

  /** The roots that names resolve in: the synthetic library's source roots. */
  public @NotNull Collection<VirtualFile> getResolveRoots() {
    SyntheticLibrary library = getSyntheticLibrary();
    return library != null ? library.getSourceRoots() : List.of();
  }

  /** Adds the files whose global declarations are processed; none by default. */
  public void collectFilesWithGlobalDefinitions(@NotNull Collection<VirtualFile> result) {
  }
}
