// Stand-in for the host platform's Project: an opened folder with its services and message bus (see host.HostProject).
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project extends ComponentManager, com.intellij.openapi.extensions.AreaInstance {
  String DIRECTORY_STORE_FOLDER = ".idea";

  @NotNull String getName();

  @Nullable String getBasePath();

  /** @deprecated use ProjectUtil.guessProjectDir */
  @Deprecated
  VirtualFile getBaseDir();

  @Nullable String getProjectFilePath();

  @Nullable VirtualFile getProjectFile();

  @Nullable String getPresentableUrl();

  @NotNull String getLocationHash();

  boolean isOpen();

  boolean isInitialized();

  default boolean isDefault() {
    return false;
  }

  default void save() {
  }
}
