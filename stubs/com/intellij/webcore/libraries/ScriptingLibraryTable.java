// Stand-in for the host platform's ScriptingLibraryTable: the scripting library models of a project, by name.
package com.intellij.webcore.libraries;

import com.intellij.openapi.roots.libraries.Library;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptingLibraryTable {
  private final List<ScriptingLibraryModel> myLibraries = new CopyOnWriteArrayList<>();

  public ScriptingLibraryModel @NotNull [] getLibraries() {
    return myLibraries.toArray(new ScriptingLibraryModel[0]);
  }

  public @Nullable ScriptingLibraryModel getLibraryByName(@NotNull String name) {
    for (ScriptingLibraryModel library : myLibraries) {
      if (library.getName().equals(name)) return library;
    }
    return null;
  }

  /** The model of a library of the project's library table (matched by name). */
  public @Nullable ScriptingLibraryModel getModel(@NotNull Library library) {
    String name = library.getName();
    return name == null ? null : getLibraryByName(name);
  }

  void addLibrary(@NotNull ScriptingLibraryModel library) {
    myLibraries.add(library);
  }

  public void removeLibrary(@NotNull ScriptingLibraryModel library) {
    myLibraries.remove(library);
  }
}
