// Stand-in for the host platform's LocalFileSystem: VirtualFiles over java.nio files on this machine (one instance per path).
package com.intellij.openapi.vfs;

import host.LocalVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  public static final String PROTOCOL_PREFIX = PROTOCOL + "://";
  private static final LocalFileSystem ourInstance = new LocalFileSystem();
  private final Map<Path, LocalVirtualFile> myFiles = new ConcurrentHashMap<>();
  private final java.util.concurrent.atomic.AtomicLong myRefreshes = new java.util.concurrent.atomic.AtomicLong();

  public static @NotNull LocalFileSystem getInstance() {
    return ourInstance;
  }

  @Override
  public @NotNull String getProtocol() {
    return PROTOCOL;
  }

  /** The one VirtualFile of [path], whether or not it exists now. */
  public @NotNull LocalVirtualFile fileOf(@NotNull Path path) {
    return myFiles.computeIfAbsent(path.toAbsolutePath().normalize(), p -> {
      if (Files.exists(p)) myRefreshes.incrementAndGet();
      return new LocalVirtualFile(p);
    });
  }

  /** Counts the refreshes and the files first found, after which the stub index reads files written on disk, as the host's after a refresh. */
  public long getRefreshCount() {
    return myRefreshes.get();
  }

  /**
   * As in the host, a renamed or moved file stays one VirtualFile, the one of its new path: its document and tree stay with it;
   * so do the files under a renamed or moved folder.
   */
  public void moved(@NotNull Path oldPath, @NotNull LocalVirtualFile file) {
    myFiles.remove(oldPath, file);
    myFiles.put(file.toNioPath(), file);
    for (LocalVirtualFile child : List.copyOf(myFiles.values())) {
      Path path = child.toNioPath();
      if (child == file || !path.startsWith(oldPath)) continue;
      child.movedTo(file.toNioPath().resolve(oldPath.relativize(path)));
      myFiles.remove(path, child);
      myFiles.put(child.toNioPath(), child);
    }
  }

  public @Nullable VirtualFile findFileByNioFile(@NotNull Path path) {
    return Files.exists(path) ? fileOf(path) : null;
  }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    if (path.isEmpty()) return null;
    try {
      return findFileByNioFile(Paths.get(path));
    }
    catch (InvalidPathException e) {
      return null;
    }
  }

  public @Nullable VirtualFile findFileByIoFile(@NotNull File file) {
    return findFileByNioFile(file.toPath());
  }

  @Override
  public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) {
    myRefreshes.incrementAndGet();
    return findFileByPath(path);
  }

  public @Nullable VirtualFile refreshAndFindFileByIoFile(@NotNull File file) {
    myRefreshes.incrementAndGet();
    return findFileByIoFile(file);
  }

  public @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path path) {
    myRefreshes.incrementAndGet();
    return findFileByNioFile(path);
  }

  public void refreshFiles(@NotNull Iterable<? extends VirtualFile> files) {
    myRefreshes.incrementAndGet();
  }

  public void refreshIoFiles(@NotNull Iterable<? extends File> files) {
    myRefreshes.incrementAndGet();
  }

  /** The stand-in's files read the disk directly; the refresh is counted for the stub index, and the callback runs. */
  public void refreshFiles(@NotNull Iterable<? extends VirtualFile> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    myRefreshes.incrementAndGet();
    if (onFinish != null) onFinish.run();
  }

  /** The stand-in's files read the disk directly; the refresh is counted for the stub index, and the callback runs. */
  public void refreshIoFiles(@NotNull Iterable<? extends File> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    myRefreshes.incrementAndGet();
    if (onFinish != null) onFinish.run();
  }

  public boolean exists(@NotNull VirtualFile file) {
    return file.exists();
  }

  public boolean isSymLink(@NotNull VirtualFile file) {
    return Files.isSymbolicLink(Paths.get(file.getPath()));
  }
}
