// Stand-in for the host platform's LibraryEntity: a library in the workspace model.
package com.intellij.platform.workspace.jps.entities;

import org.jetbrains.annotations.NotNull;

public interface LibraryEntity {
  @NotNull String getName();
}
