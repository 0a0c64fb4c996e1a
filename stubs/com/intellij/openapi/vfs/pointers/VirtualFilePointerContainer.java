// Stand-in for the host platform's VirtualFilePointerContainer: a set of file pointers, one per URL; a pointer finds its file by URL when asked.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualFilePointerContainer {
  private final Map<String, VirtualFilePointer> myPointers = new ConcurrentHashMap<>();

  public void add(@NotNull VirtualFile file) {
    add(file.getUrl());
  }

  public void add(@NotNull String url) {
    myPointers.computeIfAbsent(url, UrlPointer::new);
  }

  public @Nullable VirtualFilePointer findByUrl(@NotNull String url) {
    return myPointers.get(url);
  }

  /**
   * The platform keeps pointers in the order added; here they come in the hash map's order, so
   * callers see no stable order.
   */
  public @NotNull List<VirtualFilePointer> getList() {
    return List.copyOf(myPointers.values());
  }

  public void clear() {
    myPointers.clear();
  }

  private record UrlPointer(@NotNull String url) implements VirtualFilePointer {
    @Override
    public @NotNull String getUrl() {
      return url;
    }

    @Override
    public @Nullable VirtualFile getFile() {
      return VirtualFileManager.getInstance().findFileByUrl(url);
    }

    @Override
    public boolean isValid() {
      return getFile() != null;
    }
  }
}
