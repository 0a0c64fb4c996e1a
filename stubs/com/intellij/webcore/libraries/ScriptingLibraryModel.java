// Stand-in for the host platform's ScriptingLibraryModel: a named scripting library over a set of file pointers.
package com.intellij.webcore.libraries;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ScriptingLibraryModel {
  public static final ScriptingLibraryModel[] EMPTY_ARRAY = new ScriptingLibraryModel[0];

  public enum LibraryLevel {
    GLOBAL, PROJECT, PREDEFINED
  }

  private final String myName;
  private final VirtualFilePointer[] mySourceFiles;

  protected ScriptingLibraryModel(@NotNull String name, VirtualFilePointer @NotNull [] sourceFiles) {
    myName = name;
    mySourceFiles = sourceFiles;
  }

  public static @NotNull ScriptingLibraryModel createPredefinedLibrary(@NotNull String name, VirtualFilePointer @NotNull [] sourceFiles,
                                                                       boolean frameworkLibrary) {
    return new ScriptingLibraryModel(name, sourceFiles);
  }

  public @NotNull String getName() {
    return myName;
  }

  /** All the library's files that can be found now (here its source files). */
  public @NotNull Set<VirtualFile> getAllFiles() {
    return getSourceFiles();
  }

  /** The library's files that can be found now. */
  public @NotNull Set<VirtualFile> getSourceFiles() {
    Set<VirtualFile> files = new LinkedHashSet<>();
    for (VirtualFilePointer pointer : mySourceFiles) {
      VirtualFile file = pointer.getFile();
      if (file != null) files.add(file);
    }
    return files;
  }
}
