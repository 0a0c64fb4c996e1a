/*
 * A deprecated listener for package.json and node_modules directory changes, with toOldChangeType
 * mapping the ChangeType of the node_modules package's listener onto this enum.
 */
package com.intellij.javascript.nodejs.library;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

@Deprecated(forRemoval = true)
public interface NodeModulesPackageJsonListener {

  void onPackageJsonChanged(@NotNull String nodeModulesDirPath, @NotNull VirtualFile packageJsonFile, @NotNull ChangeType changeType);

  /**
   * The default does nothing, so implementers only have to supply onPackageJsonChanged.
   */
  default void onNodeModulesDirectoryChanged(@NotNull VirtualFile nodeModules, @NotNull ChangeType changeType) {}

  enum ChangeType {
    ADDED, REMOVED, CONTENT_CHANGED
  }

  static @NotNull ChangeType toOldChangeType(@NotNull com.intellij.javascript.nodejs.library.node_modules.NodeModulesPackageJsonListener.ChangeType newChangeType) {
    return switch (newChangeType) {
      case ADDED -> ChangeType.ADDED;
      case REMOVED -> ChangeType.REMOVED;
      // Any value other than ADDED or REMOVED maps to CONTENT_CHANGED.
      default -> ChangeType.CONTENT_CHANGED;
    };
  }
}
