// Stand-in for the host platform's LibraryKind: the kind of a library, named by its id.
package com.intellij.openapi.roots.libraries;

import org.jetbrains.annotations.NotNull;

public class LibraryKind {
  private final String myKindId;

  protected LibraryKind(@NotNull String kindId) {
    myKindId = kindId;
  }

  public final @NotNull String getKindId() {
    return myKindId;
  }
}
