// Stand-in for the host platform's ScriptingLibraryMappings: the scripting libraries associated with a project.
package com.intellij.webcore.libraries;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class ScriptingLibraryMappings {
  private final Set<String> myProjectLibraries = ConcurrentHashMap.newKeySet();

  /** A library made of several libraries, mapped as one. */
  public static class CompoundLibrary extends ScriptingLibraryModel {
    private final java.util.List<ScriptingLibraryModel> myLibraries;

    public CompoundLibrary(@NotNull String name, @NotNull java.util.List<ScriptingLibraryModel> libraries) {
      super(name, new com.intellij.openapi.vfs.pointers.VirtualFilePointer[0]);
      myLibraries = libraries;
    }

    public @NotNull java.util.List<ScriptingLibraryModel> getLibraries() {
      return myLibraries;
    }
  }

  /** Makes the library one the whole project uses. */
  public void associateWithProject(@NotNull String libraryName) {
    myProjectLibraries.add(libraryName);
  }

  public boolean isAssociatedWithProject(@NotNull String libraryName) {
    return myProjectLibraries.contains(libraryName);
  }
}
