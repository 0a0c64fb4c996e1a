package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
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
   * The URL a remote module is downloaded from: with adjustLocation, the non-minified version of the location.
   */
  public static @NotNull String getRemoteModuleUrlForDownload(@NotNull String url, boolean adjustLocation) {
    return adjustLocation ? com.intellij.lang.javascript.library.JSLibraryUtil.getDevVersionLocation(url, true) : url;
  }

  /**
   * Where a remote module's entry file is kept: its URL's host and path without scheme, query or fragment (a port's ':' as
   * '_'), relative to the remote modules directory, or under it when relative is false.
   */
  public static @NotNull String remoteModuleUrlToEntryPath(@NotNull String url, boolean relative, boolean adjustLocation) {
    String path = StringUtil.trimStart(StringUtil.trimStart(getRemoteModuleUrlForDownload(url, adjustLocation), "http://"), "https://");
    int end = StringUtil.indexOfAny(path, "?#");
    if (end >= 0) path = path.substring(0, end);
    path = path.replace(':', '_');
    return relative ? path : getRemoteModulesDirectoryPath() + "/" + path;
  }

  /**
   * Whether the file is a downloaded remote module.
   */
  public static boolean isInRemoteModulesLibrary(@NotNull VirtualFile file) {
    return FileUtil.isAncestor(getRemoteModulesDirectoryPath(), file.getPath(), false);
  }
}
