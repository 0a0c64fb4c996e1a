// Stand-in for the host platform's FileBasedIndex: the IDE's file indexes (none are built here; see FileBasedIndexImpl).
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

public abstract class FileBasedIndex {
  private static final FileBasedIndex ourInstance = new FileBasedIndexImpl();

  public static @NotNull FileBasedIndex getInstance() {
    return ourInstance;
  }

  /** The stand-in host builds no file indexes, so there is nothing to index again. */
  public void requestReindex(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
  }

  /** Walks the root and everything under it (a root already in the visited set is skipped); false from the processor stops it. */
  public static boolean iterateRecursively(@NotNull com.intellij.openapi.vfs.VirtualFile root, @NotNull com.intellij.openapi.roots.ContentIterator processor,
                                           @org.jetbrains.annotations.Nullable com.intellij.openapi.progress.ProgressIndicator indicator,
                                           @org.jetbrains.annotations.Nullable java.util.Set<? super com.intellij.openapi.vfs.VirtualFile> visitedRoots,
                                           @org.jetbrains.annotations.Nullable com.intellij.openapi.roots.ProjectFileIndex projectFileIndex) {
    if (visitedRoots != null && !visitedRoots.add(root)) return true;
    if (!processor.processFile(root)) return false;
    if (root.isDirectory()) {
      for (com.intellij.openapi.vfs.VirtualFile child : root.getChildren()) {
        if (indicator != null && indicator.isCanceled()) return false;
        if (!iterateRecursively(child, processor, indicator, null, projectFileIndex)) return false;
      }
    }
    return true;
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

  /**
   * Hands the index's keys in the scope's files to the processor; false stops. No index is kept here: the registered extension
   * of that id maps the files it takes in the open projects' folders, on each call.
   */
  public <K> boolean processAllKeys(@NotNull ID<K, ?> indexId, @NotNull com.intellij.util.Processor<? super K> processor,
                                    @NotNull com.intellij.psi.search.GlobalSearchScope scope, @org.jetbrains.annotations.Nullable IdFilter idFilter) {
    java.util.Set<K> keys = new java.util.LinkedHashSet<>();
    for (java.util.Map<K, ?> data : mapFiles(indexId, scope).values()) keys.addAll(data.keySet());
    for (K key : keys) {
      if (!processor.process(key)) return false;
    }
    return true;
  }

  /** Hands the scope's files holding all the keys to the processor; false stops (mapped on each call, as processAllKeys). */
  public <K> boolean getFilesWithKey(@NotNull ID<K, ?> indexId, @NotNull java.util.Set<? extends K> dataKeys,
                                     @NotNull com.intellij.util.Processor<? super com.intellij.openapi.vfs.VirtualFile> processor,
                                     @NotNull com.intellij.psi.search.GlobalSearchScope filter) {
    for (java.util.Map.Entry<com.intellij.openapi.vfs.VirtualFile, java.util.Map<K, ?>> entry : mapFiles(indexId, filter).entrySet()) {
      if (entry.getValue().keySet().containsAll(dataKeys) && !processor.process(entry.getKey())) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private static <K> java.util.@NotNull Map<com.intellij.openapi.vfs.VirtualFile, java.util.Map<K, ?>> mapFiles(@NotNull ID<K, ?> indexId,
                                                                                                               @NotNull com.intellij.psi.search.GlobalSearchScope scope) {
    java.util.Map<com.intellij.openapi.vfs.VirtualFile, java.util.Map<K, ?>> result = new java.util.LinkedHashMap<>();
    FileBasedIndexExtension<K, Object> extension = null;
    for (FileBasedIndexExtension<?, ?> candidate : FileBasedIndexExtension.EXTENSION_POINT_NAME.getExtensionList()) {
      if (candidate.getName() == indexId) extension = (FileBasedIndexExtension<K, Object>)candidate;
    }
    if (extension == null) return result;
    for (com.intellij.openapi.project.Project project : com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()) {
      com.intellij.openapi.vfs.VirtualFile baseDir = project.getBaseDir();
      if (baseDir != null) mapFiles(extension, project, baseDir, scope, result);
    }
    return result;
  }

  private static <K> void mapFiles(@NotNull FileBasedIndexExtension<K, Object> extension, @NotNull com.intellij.openapi.project.Project project,
                                   @NotNull com.intellij.openapi.vfs.VirtualFile dir, @NotNull com.intellij.psi.search.GlobalSearchScope scope,
                                   @NotNull java.util.Map<com.intellij.openapi.vfs.VirtualFile, java.util.Map<K, ?>> result) {
    com.intellij.openapi.vfs.VirtualFile[] children = dir.getChildren();
    if (children == null) return;
    for (com.intellij.openapi.vfs.VirtualFile child : children) {
      if (child.isDirectory()) {
        mapFiles(extension, project, child, scope, result);
        continue;
      }
      if (!scope.contains(child) || !extension.getInputFilter().acceptInput(child)) continue;
      com.intellij.psi.PsiFile psiFile = com.intellij.psi.PsiManager.getInstance(project).findFile(child);
      if (psiFile == null) continue;
      result.put(child, extension.getIndexer().map(new FileContent() {
        @Override
        public @NotNull com.intellij.openapi.vfs.VirtualFile getFile() {
          return child;
        }

        @Override
        public @NotNull com.intellij.psi.PsiFile getPsiFile() {
          return psiFile;
        }

        @Override
        public @NotNull com.intellij.openapi.project.Project getProject() {
          return project;
        }
      }));
    }
  }
}
