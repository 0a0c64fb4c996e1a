// Stand-in for the host platform's ScriptingLibraryManager: a project's scripting libraries by name, with changes committed together.
package com.intellij.webcore.libraries;

import com.intellij.openapi.project.RootsChangeRescanningInfo;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import com.intellij.util.ArrayUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class ScriptingLibraryManager extends SimpleModificationTracker {
  private final ScriptingLibraryTable myScriptingLibraryTable = new ScriptingLibraryTable();

  public abstract @NotNull ScriptingLibraryMappings getLibraryMappings();

  public abstract @NotNull LibraryTable getLibraryTable(@NotNull ScriptingLibraryModel.LibraryLevel level);

  public @NotNull ScriptingLibraryTable getScriptingLibraryTable() {
    return myScriptingLibraryTable;
  }

  public @Nullable ScriptingLibraryModel getLibraryByName(@NotNull String name) {
    return myScriptingLibraryTable.getLibraryByName(name);
  }

  /**
   * Creates a library of the level: a library of that level's table under the name, and its model over the source and
   * compact files (documentation URLs are not kept here).
   */
  public @NotNull ScriptingLibraryModel createLibrary(@NotNull String name,
                                                      VirtualFile @NotNull [] sourceFiles,
                                                      VirtualFile @NotNull [] compactFiles,
                                                      String @NotNull [] docUrls,
                                                      @NotNull ScriptingLibraryModel.LibraryLevel level,
                                                      boolean isFrameworkLibrary) {
    getLibraryTable(level).createLibrary(name);
    List<VirtualFilePointer> pointers = new ArrayList<>();
    for (VirtualFile file : ArrayUtil.mergeArrays(sourceFiles, compactFiles)) {
      pointers.add(VirtualFilePointerManager.getInstance().create(file, Disposer.newDisposable(), null));
    }
    ScriptingLibraryModel library = ScriptingLibraryModel.createPredefinedLibrary(name, pointers.toArray(new VirtualFilePointer[0]),
                                                                                 isFrameworkLibrary);
    myScriptingLibraryTable.addLibrary(library);
    return library;
  }

  public void removeLibrary(@Nullable ScriptingLibraryModel library) {
    if (library != null) myScriptingLibraryTable.removeLibrary(library);
  }

  /** Commits the library changes made since the last commit: one modification. */
  public void commitChanges(@Nullable RootsChangeRescanningInfo rescanningInfo) {
    incModificationCount();
  }
}
