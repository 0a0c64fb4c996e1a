package com.intellij.lang.typescript.library.download;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where downloaded TypeScript definition files live: the global types directory under the IDE's system folder, and the
 * directory of the automatically installed typings packages beside it.
 */
public final class TypeScriptDefinitionFilesDirectory {
  private TypeScriptDefinitionFilesDirectory() {
  }

  /**
   * The folder npm installs the downloaded {@code @types} packages in (into its node_modules).
   */
  public static @NotNull String getGlobalTypesTopDirectory() {
    return FileUtil.join(PathManager.getSystemPath(), "javascript", "typings");
  }

  /**
   * The folder of the downloaded {@code @types} packages, one folder each by its short name ("node" for "@types/node").
   */
  public static @NotNull String getGlobalTypesDirectoryPath() {
    return FileUtil.join(getGlobalTypesTopDirectory(), "node_modules", "@types");
  }

  /**
   * The folder of one downloaded package, by its short name.
   */
  public static @NotNull String getGlobalTypesTargetPath(@NotNull String name) {
    return FileUtil.join(getGlobalTypesDirectoryPath(), name);
  }

  public static @NotNull String getGlobalAutoDownloadTypesDirectoryPath() {
    return FileUtil.join(PathManager.getSystemPath(), "javascript", "typings-auto");
  }

  /**
   * The global types directory, or null while nothing has been downloaded into it.
   */
  public static @Nullable VirtualFile getGlobalTypesDirectory() {
    return LocalFileSystem.getInstance().findFileByPath(getGlobalTypesDirectoryPath());
  }

  /**
   * The directory of the automatically installed typings, or null while nothing has been installed into it.
   */
  public static @Nullable VirtualFile getGlobalAutoDownloadTypesDirectory() {
    return LocalFileSystem.getInstance().findFileByPath(getGlobalAutoDownloadTypesDirectoryPath());
  }
}
