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

  /** A pointer to the file by its URL; the file is looked up again on each request. */
  public @NotNull VirtualFilePointer create(com.intellij.openapi.vfs.VirtualFile file, @NotNull Disposable parent,
                                            @Nullable VirtualFilePointerListener listener) {
    String url = file.getUrl();
    return new VirtualFilePointer() {
      @Override
      public @NotNull String getUrl() {
        return url;
      }

      @Override
      public @Nullable com.intellij.openapi.vfs.VirtualFile getFile() {
        return com.intellij.openapi.vfs.VirtualFileManager.getInstance().findFileByUrl(url);
      }

      @Override
      public boolean isValid() {
        return getFile() != null;
      }
    };
  }

  public @NotNull VirtualFilePointerContainer createContainer(@NotNull Disposable parent, @Nullable VirtualFilePointerListener listener) {
    return new VirtualFilePointerContainer();
  }
}
