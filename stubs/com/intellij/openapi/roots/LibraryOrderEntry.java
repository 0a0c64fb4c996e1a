// Stand-in for the host platform's LibraryOrderEntry: a dependency on a library.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;

import org.jetbrains.annotations.NotNull;

public class LibraryOrderEntry implements ExportableOrderEntry, LibraryOrSdkOrderEntry {
  private final Module myOwner;
  private final Library myLibrary;
  private final DependencyScope myScope;
  private final boolean myExported;

  public LibraryOrderEntry(@NotNull Module owner, @NotNull Library library, @NotNull DependencyScope scope, boolean exported) {
    myOwner = owner;
    myLibrary = library;
    myScope = scope;
    myExported = exported;
  }

  public @NotNull Library getLibrary() {
    return myLibrary;
  }

  public String getLibraryName() {
    return myLibrary.getName();
  }

  /**
   * An unnamed library gives the text null here, where the platform names it after its first root.
   */
  @Override
  public @NotNull String getPresentableName() {
    return String.valueOf(myLibrary.getName());
  }

  @Override
  public @NotNull Module getOwnerModule() {
    return myOwner;
  }

  @Override
  public boolean isExported() {
    return myExported;
  }

  @Override
  public @NotNull DependencyScope getScope() {
    return myScope;
  }
}
