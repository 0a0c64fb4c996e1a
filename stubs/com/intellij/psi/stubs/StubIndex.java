// Stand-in for the host platform's StubIndex: looks up stub-indexed elements by key in the entries of the project's files, built from their stubs once and again when a file changes.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex();
  private static final com.intellij.openapi.util.Key<Object[]> ENTRIES = com.intellij.openapi.util.Key.create("StubIndex.entries");
  private static final com.intellij.openapi.util.Key<Object[]> FILES = com.intellij.openapi.util.Key.create("StubIndex.files");

  public static StubIndex getInstance() {
    return INSTANCE;
  }

  /**
   * Feeds the processor each element indexed under the key: the stand-in reads the entries of the project folder's files in
   * the scope, which each file keeps from its stubs' index keys (see {@link #entries}).
   */
  public <Key, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<Key, Psi> indexKey,
                                                               @NotNull Key key,
                                                               @NotNull Project project,
                                                               @Nullable GlobalSearchScope scope,
                                                               @NotNull Class<Psi> requiredClass,
                                                               @NotNull Processor<? super Psi> processor) {
    com.intellij.openapi.vfs.VirtualFile baseDir = project.getBaseDir();
    if (baseDir == null) return true;
    for (com.intellij.openapi.vfs.VirtualFile child : filesWithKey(baseDir, project).getOrDefault(indexKey, java.util.Map.of()).getOrDefault(key, java.util.List.of())) {
      if (!child.isValid() || scope != null && !scope.contains(child)) continue;
      com.intellij.psi.PsiFile file = com.intellij.psi.PsiManager.getInstance(project).findFile(child);
      java.util.List<PsiElement> elements = file != null ? entries(file, indexKey, key) : null;
      if (elements == null) continue;
      for (PsiElement element : elements) {
        if (requiredClass.isInstance(element) && !processor.process(requiredClass.cast(element))) return false;
      }
    }
    return true;
  }

  /**
   * As the host's index answers from the files holding the key: the project folder's files (in walk order) under each index
   * key and key, read from every file's entries again once a file was created, deleted, renamed or moved, a PSI changed, or
   * files were refreshed or first found (a file written on disk is seen after a refresh, as in the host).
   */
  @SuppressWarnings("unchecked")
  private static @NotNull java.util.Map<StubIndexKey<?, ?>, java.util.Map<Object, java.util.List<com.intellij.openapi.vfs.VirtualFile>>> filesWithKey(
    @NotNull com.intellij.openapi.vfs.VirtualFile baseDir, @NotNull Project project) {
    java.util.List<Object> stamp = java.util.List.of(baseDir, com.intellij.openapi.vfs.VirtualFileManager.getInstance().getModificationCount(),
                                                     com.intellij.psi.util.PsiModificationTracker.getInstance(project).getModificationCount(),
                                                     com.intellij.openapi.vfs.LocalFileSystem.getInstance().getRefreshCount());
    Object[] kept = project.getUserData(FILES);
    if (kept != null && kept[0].equals(stamp)) return (java.util.Map<StubIndexKey<?, ?>, java.util.Map<Object, java.util.List<com.intellij.openapi.vfs.VirtualFile>>>)kept[1];
    java.util.Map<StubIndexKey<?, ?>, java.util.Map<Object, java.util.List<com.intellij.openapi.vfs.VirtualFile>>> files = new java.util.HashMap<>();
    indexFiles(baseDir, project, files);
    project.putUserData(FILES, new Object[]{stamp, files});
    return files;
  }

  private static void indexFiles(@NotNull com.intellij.openapi.vfs.VirtualFile dir, @NotNull Project project,
                                 @NotNull java.util.Map<StubIndexKey<?, ?>, java.util.Map<Object, java.util.List<com.intellij.openapi.vfs.VirtualFile>>> files) {
    com.intellij.openapi.vfs.VirtualFile[] children = dir.getChildren();
    if (children == null) return;
    for (com.intellij.openapi.vfs.VirtualFile child : children) {
      if (child.isDirectory()) {
        indexFiles(child, project, files);
        continue;
      }
      com.intellij.psi.PsiFile file = com.intellij.psi.PsiManager.getInstance(project).findFile(child);
      if (file == null) continue;
      entries(file, false).forEach((indexKey, keys) -> keys.keySet().forEach(
        key -> files.computeIfAbsent(indexKey, k -> new java.util.HashMap<>()).computeIfAbsent(key, k -> new java.util.ArrayList<>()).add(child)));
    }
  }

  /**
   * The elements of the file's entries (index key, then key, to the elements indexed under it in tree order) under the key,
   * built from its stubs once and again only when the file changed, as the host indexes a file: another tree, one built or
   * edited to another text, or one parsed again to the same text (an edit undone) with other elements in place of those kept.
   */
  private static @Nullable java.util.List<PsiElement> entries(@NotNull com.intellij.psi.PsiFile file, @NotNull StubIndexKey<?, ?> indexKey, @NotNull Object key) {
    java.util.List<PsiElement> elements = entries(file, false).getOrDefault(indexKey, java.util.Map.of()).get(key);
    if (elements == null || elements.stream().allMatch(element -> element.getContainingFile() == file)) return elements;
    return entries(file, true).getOrDefault(indexKey, java.util.Map.of()).get(key);
  }

  /** The file's entries, built again when asked to or when the file changed. */
  @SuppressWarnings("unchecked")
  private static @NotNull java.util.Map<StubIndexKey<?, ?>, java.util.Map<Object, java.util.List<PsiElement>>> entries(@NotNull com.intellij.psi.PsiFile file, boolean again) {
    com.intellij.lang.ASTNode node = file.getNode();
    String text = file instanceof com.intellij.psi.impl.source.PsiFileImpl fileImpl ? fileImpl.getParsedText() : null;
    Object[] kept = file.getUserData(ENTRIES);
    if (!again && kept != null && kept[0] == node && java.util.Objects.equals(kept[1], text)) {
      return (java.util.Map<StubIndexKey<?, ?>, java.util.Map<Object, java.util.List<PsiElement>>>)kept[2];
    }
    java.util.Map<StubIndexKey<?, ?>, java.util.Map<Object, java.util.List<PsiElement>>> entries = new java.util.HashMap<>();
    if (node != null) indexStubs(node, null, entries);
    file.putUserData(ENTRIES, new Object[]{node, text, entries});
    return entries;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void indexStubs(@NotNull com.intellij.lang.ASTNode node,
                                 @Nullable StubElement<?> parentStub,
                                 @NotNull java.util.Map<StubIndexKey<?, ?>, java.util.Map<Object, java.util.List<PsiElement>>> entries) {
    StubElement<?> stub = parentStub;
    if (node.getElementType() instanceof IStubElementType stubType && stubType.shouldCreateStub(node)) {
      PsiElement psi = node.getPsi();
      stub = stubType.createStub(psi, parentStub);
      stubType.indexStub(stub, new IndexSink() {
        @Override
        public <P extends PsiElement, K> void occurrence(@NotNull StubIndexKey<K, P> occurrenceKey, @NotNull K value) {
          java.util.List<PsiElement> elements = entries.computeIfAbsent(occurrenceKey, k -> new java.util.HashMap<>())
            .computeIfAbsent(value, v -> new java.util.ArrayList<>());
          if (elements.isEmpty() || elements.get(elements.size() - 1) != psi) elements.add(psi);
        }
      });
    }
    for (com.intellij.lang.ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      indexStubs(child, stub, entries);
    }
  }

  /** As above; the id filter only narrows which files the index reads. */
  public <Key, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<Key, Psi> indexKey,
                                                               @NotNull Key key,
                                                               @NotNull Project project,
                                                               @Nullable GlobalSearchScope scope,
                                                               @Nullable com.intellij.util.indexing.IdFilter idFilter,
                                                               @NotNull Class<Psi> requiredClass,
                                                               @NotNull Processor<? super Psi> processor) {
    return processElements(indexKey, key, project, scope, requiredClass, processor);
  }

  /** The keys of the index; the stand-in lists none (it keeps entries per file, read per look-up). */
  public <Key> @NotNull java.util.Collection<Key> getAllKeys(@NotNull StubIndexKey<Key, ?> indexKey, @NotNull Project project) {
    return java.util.Collections.emptyList();
  }

  /** Feeds the processor each key of the index in the scope; the stand-in lists none, and the walk completes. */
  public <Key> boolean processAllKeys(@NotNull StubIndexKey<Key, ?> indexKey, @NotNull Processor<? super Key> processor, @NotNull GlobalSearchScope scope) {
    return true;
  }

  /** The files holding elements indexed under the key in the scope; the stand-in lists none. */
  public <Key> @NotNull java.util.Iterator<com.intellij.openapi.vfs.VirtualFile> getContainingFilesIterator(@NotNull StubIndexKey<Key, ?> indexKey,
                                                                                                         @NotNull Key dataKey,
                                                                                                         @NotNull Project project,
                                                                                                         @NotNull GlobalSearchScope scope) {
    return java.util.Collections.emptyIterator();
  }

  /** The indexed elements under the key in the scope. */
  public static <Key, Psi extends PsiElement> @NotNull java.util.Collection<Psi> getElements(@NotNull StubIndexKey<Key, Psi> indexKey,
                                                                                        @NotNull Key key,
                                                                                        @NotNull Project project,
                                                                                        @Nullable GlobalSearchScope scope,
                                                                                        @NotNull Class<Psi> requiredClass) {
    return getElements(indexKey, key, project, scope, null, requiredClass);
  }

  /** The indexed elements under the key in the scope; the id filter only narrows which files the index reads. */
  public static <Key, Psi extends PsiElement> @NotNull java.util.Collection<Psi> getElements(@NotNull StubIndexKey<Key, Psi> indexKey,
                                                                                        @NotNull Key key,
                                                                                        @NotNull Project project,
                                                                                        @Nullable GlobalSearchScope scope,
                                                                                        @Nullable com.intellij.util.indexing.IdFilter idFilter,
                                                                                        @NotNull Class<Psi> requiredClass) {
    java.util.List<Psi> result = new java.util.ArrayList<>();
    getInstance().processElements(indexKey, key, project, scope, requiredClass, element -> {
      result.add(element);
      return true;
    });
    return result;
  }
}
