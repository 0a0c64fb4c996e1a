// Stand-in for the host platform's VirtualFilePointerManager: makes containers of file pointers.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFilePointerManager {
  private static final VirtualFilePointerManager INSTANCE = new VirtualFilePointerManager();

  public static @NotNull VirtualFilePointerManager getInstance() {
    return INSTANCE;
  }

  private final java.util.List<Pointer> myPointers = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** A pointer to the file by its URL; the file is looked up again on each request. It follows the file's moves and renames. */
  public @NotNull VirtualFilePointer create(com.intellij.openapi.vfs.VirtualFile file, @NotNull Disposable parent,
                                            @Nullable VirtualFilePointerListener listener) {
    Pointer pointer = new Pointer(file.getUrl(), listener);
    myPointers.add(pointer);
    com.intellij.openapi.util.Disposer.register(parent, () -> myPointers.remove(pointer));
    return pointer;
  }

  /** A pointer to the file at the URL, which need not exist yet. */
  public @NotNull VirtualFilePointer create(@NotNull String url, @NotNull Disposable parent, @Nullable VirtualFilePointerListener listener) {
    Pointer pointer = new Pointer(url, listener);
    myPointers.add(pointer);
    com.intellij.openapi.util.Disposer.register(parent, () -> myPointers.remove(pointer));
    return pointer;
  }

  /**
   * Runs the move or rename of the file: the pointers to it or to files under it then point to its new URL;
   * their listeners are told before and after.
   */
  public <T extends Throwable> void moveFile(@NotNull com.intellij.openapi.vfs.VirtualFile file,
                                             @NotNull com.intellij.util.ThrowableRunnable<T> move) throws T {
    String oldUrl = file.getUrl();
    java.util.List<Pointer> moved = new java.util.ArrayList<>();
    for (Pointer pointer : myPointers) {
      if (pointer.myUrl.equals(oldUrl) || pointer.myUrl.startsWith(oldUrl + "/")) moved.add(pointer);
    }
    for (Pointer pointer : moved) {
      if (pointer.myListener != null) pointer.myListener.beforeValidityChanged(new VirtualFilePointer[]{pointer});
    }
    move.run();
    String newUrl = file.getUrl();
    for (Pointer pointer : moved) {
      pointer.myUrl = newUrl + pointer.myUrl.substring(oldUrl.length());
      if (pointer.myListener != null) pointer.myListener.validityChanged(new VirtualFilePointer[]{pointer});
    }
  }

  private static final class Pointer implements VirtualFilePointer {
    private volatile String myUrl;
    private final @Nullable VirtualFilePointerListener myListener;

    private Pointer(@NotNull String url, @Nullable VirtualFilePointerListener listener) {
      myUrl = url;
      myListener = listener;
    }

    @Override
    public @NotNull String getUrl() {
      return myUrl;
    }

    @Override
    public @Nullable com.intellij.openapi.vfs.VirtualFile getFile() {
      return com.intellij.openapi.vfs.VirtualFileManager.getInstance().findFileByUrl(myUrl);
    }

    @Override
    public boolean isValid() {
      return getFile() != null;
    }
  }

  public @NotNull VirtualFilePointerContainer createContainer(@NotNull Disposable parent, @Nullable VirtualFilePointerListener listener) {
    return new VirtualFilePointerContainer();
  }
}
