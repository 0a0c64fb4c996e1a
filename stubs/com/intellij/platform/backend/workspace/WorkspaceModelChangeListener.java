// Stand-in for the host platform's WorkspaceModelChangeListener: told when the workspace model (modules, libraries) changes.
package com.intellij.platform.backend.workspace;

import com.intellij.platform.workspace.storage.VersionedStorageChange;
import org.jetbrains.annotations.NotNull;

public interface WorkspaceModelChangeListener {
  default void changed(@NotNull VersionedStorageChange event) {
  }
}
