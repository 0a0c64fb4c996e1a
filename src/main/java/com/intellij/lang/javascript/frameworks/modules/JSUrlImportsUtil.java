package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Imports by URL (remote modules) and the folder their downloads are kept in.
 */
public final class JSUrlImportsUtil {
  public static final String REMOTE_MODULES_DIRECTORY = "javascript/remoteModules";

  private JSUrlImportsUtil() {
  }

  public static @NotNull String getRemoteModulesDirectoryPath() {
    return FileUtil.toSystemIndependentName(PathManager.getSystemPath()) + "/" + REMOTE_MODULES_DIRECTORY;
  }

  /** Whether the module text is a remote URL: it starts with "http://" or "https://". */
  public static boolean startsWithRemoteUrlPrefix(@NotNull String text) {
    return text.startsWith("http://") || text.startsWith("https://");
  }

  /** The file at the path in the local file system, else null. */
  public static @org.jetbrains.annotations.Nullable VirtualFile findFileByPath(@NotNull String path) {
    return com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(path);
  }

  /**
   * Whether the file is a downloaded remote module.
   */
  public static boolean isInRemoteModulesLibrary(@NotNull VirtualFile file) {
    return FileUtil.isAncestor(getRemoteModulesDirectoryPath(), file.getPath(), false);
  }
}
