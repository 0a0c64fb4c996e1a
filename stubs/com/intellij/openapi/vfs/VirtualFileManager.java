// Stand-in for the host platform's VirtualFileManager: finds VirtualFiles by URL (file://, and the protocols of registered file systems) and counts changes.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public class VirtualFileManager extends SimpleModificationTracker {
  private static final VirtualFileManager ourInstance = new VirtualFileManager();
  public static final ModificationTracker VFS_STRUCTURE_MODIFICATIONS = ourInstance;
  /** The application topic on which file system changes are told in batches. */
  public static final com.intellij.util.messages.Topic<com.intellij.openapi.vfs.newvfs.BulkFileListener> VFS_CHANGES =
    new com.intellij.util.messages.Topic<>("VFS changes", com.intellij.openapi.vfs.newvfs.BulkFileListener.class);

  public static @NotNull VirtualFileManager getInstance() {
    return ourInstance;
  }

  private final java.util.List<AsyncFileListener> myAsyncListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** The listener hears of VFS changes (see fireEvents) until the disposable is disposed. */
  public void addAsyncFileListener(@NotNull AsyncFileListener listener, @NotNull com.intellij.openapi.Disposable parentDisposable) {
    myAsyncListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myAsyncListeners.remove(listener));
  }

  private final java.util.List<VirtualFileListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** The listener is kept until removed or until the disposable is disposed; the stand-in VFS sends it no events. */
  public void addVirtualFileListener(@NotNull VirtualFileListener listener, @NotNull com.intellij.openapi.Disposable parentDisposable) {
    myListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void removeVirtualFileListener(@NotNull VirtualFileListener listener) {
    myListeners.remove(listener);
  }

  /** Hands a batch of VFS changes to the async listeners: each prepares its change, applied around the change. */
  public void fireEvents(@NotNull java.util.List<? extends com.intellij.openapi.vfs.newvfs.events.VFileEvent> events, @NotNull Runnable change) {
    java.util.List<AsyncFileListener.ChangeApplier> appliers = new java.util.ArrayList<>();
    for (AsyncFileListener listener : myAsyncListeners) {
      AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
      if (applier != null) appliers.add(applier);
    }
    for (AsyncFileListener.ChangeApplier applier : appliers) applier.beforeVfsChange();
    change.run();
    for (AsyncFileListener.ChangeApplier applier : appliers) applier.afterVfsChange();
  }

  public @Nullable VirtualFileSystem getFileSystem(@Nullable String protocol) {
    if (LocalFileSystem.PROTOCOL.equals(protocol)) return LocalFileSystem.getInstance();
    if (JarFileSystem.PROTOCOL.equals(protocol)) return JarFileSystem.getInstance();
    // Other protocols: the file systems the descriptors register under com.intellij.virtualFileSystem with that key.
    for (host.ExtensionDecl decl : host.Registry.extensionDecls("com.intellij.virtualFileSystem")) {
      if (protocol != null && protocol.equals(decl.getAttributes().get("key")) &&
          host.Registry.extensionInstance(decl) instanceof VirtualFileSystem fileSystem) {
        return fileSystem;
      }
    }
    return null;
  }

  public @Nullable VirtualFile findFileByUrl(@NotNull String url) {
    VirtualFileSystem fileSystem = getFileSystem(extractProtocol(url));
    return fileSystem == null ? null : fileSystem.findFileByPath(extractPath(url));
  }

  public @Nullable VirtualFile refreshAndFindFileByUrl(@NotNull String url) {
    return findFileByUrl(url);
  }

  public @Nullable VirtualFile findFileByNioPath(@NotNull Path path) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public @Nullable VirtualFile refreshAndFindFileByNioPath(@NotNull Path path) {
    return findFileByNioPath(path);
  }

  public long getStructureModificationCount() {
    return getModificationCount();
  }

  public void syncRefresh() {
  }

  public void asyncRefresh(@Nullable Runnable postAction) {
    if (postAction != null) postAction.run();
  }

  public static @NotNull String constructUrl(@NotNull String protocol, @NotNull String path) {
    return protocol + "://" + path;
  }

  public static @Nullable String extractProtocol(@NotNull String url) {
    int index = url.indexOf("://");
    return index < 0 ? null : url.substring(0, index);
  }

  public static @NotNull String extractPath(@NotNull String url) {
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }
}
