// Stand-in for the host platform's LibraryTablesRegistrar: gives each project its library table.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;

public final class LibraryTablesRegistrar {
  private static final LibraryTablesRegistrar INSTANCE = new LibraryTablesRegistrar();
  private static final Key<LibraryTable> LIBRARY_TABLE = Key.create("LibraryTable");
  private final LibraryTable myGlobalLibraryTable = new LibraryTable();

  public static @NotNull LibraryTablesRegistrar getInstance() {
    return INSTANCE;
  }

  /** The application's (global) libraries, shared by all projects. */
  public @NotNull LibraryTable getLibraryTable() {
    return myGlobalLibraryTable;
  }

  public synchronized @NotNull LibraryTable getLibraryTable(@NotNull Project project) {
    LibraryTable table = project.getUserData(LIBRARY_TABLE);
    if (table == null) {
      table = new LibraryTable();
      project.putUserData(LIBRARY_TABLE, table);
    }
    return table;
  }
}
