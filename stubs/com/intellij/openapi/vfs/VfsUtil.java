// Stand-in for the host platform's VfsUtil: VfsUtilCore plus finding, saving and creating files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class VfsUtil extends VfsUtilCore {
  /**
   * This stub ignores refreshIfNeeded and only looks the file up, while the platform's VfsUtil
   * refreshes the file system first when asked to.
   */
  public static @Nullable VirtualFile findFileByIoFile(@NotNull File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  public static @Nullable VirtualFile findFile(@NotNull Path file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(file);
  }

  public static @Nullable VirtualFile findFileByURL(@NotNull URL url) {
    return convertFromUrl(url);
  }

  public static void saveText(@NotNull VirtualFile file, @NotNull String text) throws IOException {
    file.setBinaryContent(text.getBytes(file.getCharset()));
  }

  public static @Nullable VirtualFile findRelativeFile(@Nullable VirtualFile base, String @NotNull ... path) {
    VirtualFile file = base;
    for (String name : path) {
      if (file == null) return null;
      file = name.equals("..") ? file.getParent() : file.findChild(name);
    }
    return file;
  }

  public static @Nullable String getRelativeLocation(@Nullable VirtualFile file, @NotNull VirtualFile srcDir) {
    return file == null ? null : getRelativePath(file, srcDir);
  }

  public static VirtualFile @NotNull [] getChildren(@NotNull VirtualFile dir) {
    VirtualFile[] children = dir.getChildren();
    return children != null ? children : VirtualFile.EMPTY_ARRAY;
  }

  public static @Nullable VirtualFile getParentDir(@Nullable VirtualFile file) {
    return file == null ? null : file.getParent();
  }

  /** The path or URL up to its last '/'; null when it has none. */
  public static @Nullable String getParentDir(@Nullable String urlOrPath) {
    if (urlOrPath == null) return null;
    int index = urlOrPath.lastIndexOf('/');
    return index < 0 ? null : urlOrPath.substring(0, index);
  }

  public static @NotNull String extractFileName(@Nullable String urlOrPath) {
    if (urlOrPath == null) return "";
    int index = urlOrPath.lastIndexOf('/');
    return index < 0 ? urlOrPath : urlOrPath.substring(index + 1);
  }

  /** The files marked dirty: the given ones that exist (the stand-in's files read the disk directly). */
  public static @NotNull java.util.List<VirtualFile> markDirty(boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
    java.util.List<VirtualFile> marked = new java.util.ArrayList<>();
    for (VirtualFile file : files) {
      if (file != null) marked.add(file);
    }
    return marked;
  }

  /**
   * This stub's body is empty, so nothing is marked dirty or refreshed, unlike the platform's
   * VfsUtil, which marks the files and refreshes them.
   */
  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
  }

  /**
   * The body is empty here as well, so no file given as a java.io.File is refreshed, whereas the
   * platform refreshes them.
   */
  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, File @NotNull ... files) {
  }

  public static @Nullable VirtualFile createDirectoryIfMissing(@NotNull String directoryPath) throws IOException {
    Path path = Paths.get(directoryPath);
    Files.createDirectories(path);
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public static @NotNull VirtualFile createDirectories(@NotNull String directoryPath) throws IOException {
    VirtualFile dir = createDirectoryIfMissing(directoryPath);
    if (dir == null) throw new IOException("cannot create " + directoryPath);
    return dir;
  }

  public static @Nullable VirtualFile createDirectoryIfMissing(@NotNull VirtualFile parent, @NotNull String relativePath) throws IOException {
    return createDirectoryIfMissing(parent.getPath() + "/" + relativePath);
  }

  public static @Nullable VirtualFile getUserHomeDir() {
    return LocalFileSystem.getInstance().findFileByPath(System.getProperty("user.home"));
  }
}
