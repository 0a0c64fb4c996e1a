// Stand-in for the host platform's FileBasedIndex: the IDE's file indexes (none are built here; see FileBasedIndexImpl).
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

public abstract class FileBasedIndex {
  private static final FileBasedIndex ourInstance = new FileBasedIndexImpl();

  public static @NotNull FileBasedIndex getInstance() {
    return ourInstance;
  }

  /** Receives the values an index holds for a key, file by file; false stops the search. */
  @FunctionalInterface
  public interface ValueProcessor<V> {
    boolean process(@NotNull com.intellij.openapi.vfs.VirtualFile file, V value);
  }

  /** The stand-in host builds no file indexes, so no value is handed to the processor. */
  public <K, V> boolean processValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile inFile,
                                      @NotNull ValueProcessor<? super V> processor, @NotNull com.intellij.psi.search.GlobalSearchScope filter) {
    return true;
  }

  /** Decides which files an index takes. */
  @FunctionalInterface
  public interface InputFilter {
    boolean acceptInput(@NotNull com.intellij.openapi.vfs.VirtualFile file);
  }

  /** The stand-in host builds no file indexes, so a file has no data in one. */
  public <K, V> java.util.@NotNull Map<K, V> getFileData(@NotNull ID<K, V> id, @NotNull com.intellij.openapi.vfs.VirtualFile virtualFile,
                                                        @NotNull com.intellij.openapi.project.Project project) {
    return java.util.Collections.emptyMap();
  }

  /** The stand-in host builds no file indexes, so no file holds a key. */
  public <K> java.util.@NotNull Collection<com.intellij.openapi.vfs.VirtualFile> getContainingFiles(@NotNull ID<K, ?> indexId, @NotNull K dataKey,
                                                                                                   @NotNull com.intellij.psi.search.GlobalSearchScope filter) {
    return java.util.Collections.emptyList();
  }

  /** The stand-in host builds no file indexes, so an index holds no keys. */
  public <K> java.util.@NotNull Collection<K> getAllKeys(@NotNull ID<K, ?> indexId, @NotNull com.intellij.openapi.project.Project project) {
    return java.util.Collections.emptyList();
  }

  /** The stand-in host builds no file indexes, so no index is ever modified. */
  public long getIndexModificationStamp(@NotNull ID<?, ?> indexId, @NotNull com.intellij.openapi.project.Project project) {
    return 0;
  }
}
