// Stand-in for the host platform's ScriptingLibraryManager: a project's scripting libraries by name, with changes committed together.
package com.intellij.webcore.libraries;

import com.intellij.openapi.project.RootsChangeRescanningInfo;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.SimpleModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

  public void removeLibrary(@Nullable ScriptingLibraryModel library) {
    if (library != null) myScriptingLibraryTable.removeLibrary(library);
  }

  /** Commits the library changes made since the last commit: one modification. */
  public void commitChanges(@Nullable RootsChangeRescanningInfo rescanningInfo) {
    incModificationCount();
  }
}
