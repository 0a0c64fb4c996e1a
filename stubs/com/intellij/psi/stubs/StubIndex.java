// Stand-in for the host platform's StubIndex: looks up stub-indexed elements by key, building the stubs of the project's files on each look-up.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex();

  public static StubIndex getInstance() {
    return INSTANCE;
  }

  /**
   * Feeds the processor each element indexed under the key: the stand-in keeps no index, so it builds the stubs of the
   * project folder's files in the scope and asks each stub for its index keys.
   */
  public <Key, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<Key, Psi> indexKey,
                                                               @NotNull Key key,
                                                               @NotNull Project project,
                                                               @Nullable GlobalSearchScope scope,
                                                               @NotNull Class<Psi> requiredClass,
                                                               @NotNull Processor<? super Psi> processor) {
    com.intellij.openapi.vfs.VirtualFile baseDir = project.getBaseDir();
    return baseDir == null || processFiles(baseDir, indexKey, key, project, scope, requiredClass, processor);
  }

  private static <Key, Psi extends PsiElement> boolean processFiles(@NotNull com.intellij.openapi.vfs.VirtualFile dir,
                                                                    @NotNull StubIndexKey<Key, Psi> indexKey,
                                                                    @NotNull Key key,
                                                                    @NotNull Project project,
                                                                    @Nullable GlobalSearchScope scope,
                                                                    @NotNull Class<Psi> requiredClass,
                                                                    @NotNull Processor<? super Psi> processor) {
    com.intellij.openapi.vfs.VirtualFile[] children = dir.getChildren();
    if (children == null) return true;
    for (com.intellij.openapi.vfs.VirtualFile child : children) {
      if (child.isDirectory()) {
        if (!processFiles(child, indexKey, key, project, scope, requiredClass, processor)) return false;
        continue;
      }
      if (scope != null && !scope.contains(child)) continue;
      com.intellij.psi.PsiFile file = com.intellij.psi.PsiManager.getInstance(project).findFile(child);
      com.intellij.lang.ASTNode node = file != null ? file.getNode() : null;
      if (node != null && !processStubs(node, null, indexKey, key, requiredClass, processor)) return false;
    }
    return true;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static <Key, Psi extends PsiElement> boolean processStubs(@NotNull com.intellij.lang.ASTNode node,
                                                                    @Nullable StubElement<?> parentStub,
                                                                    @NotNull StubIndexKey<Key, Psi> indexKey,
                                                                    @NotNull Key key,
                                                                    @NotNull Class<Psi> requiredClass,
                                                                    @NotNull Processor<? super Psi> processor) {
    StubElement<?> stub = parentStub;
    if (node.getElementType() instanceof IStubElementType stubType && stubType.shouldCreateStub(node)) {
      PsiElement psi = node.getPsi();
      stub = stubType.createStub(psi, parentStub);
      boolean[] indexed = {false};
      stubType.indexStub(stub, new IndexSink() {
        @Override
        public <P extends PsiElement, K> void occurrence(@NotNull StubIndexKey<K, P> occurrenceKey, @NotNull K value) {
          if (occurrenceKey.equals(indexKey) && value.equals(key)) indexed[0] = true;
        }
      });
      if (indexed[0] && requiredClass.isInstance(psi) && !processor.process((Psi)psi)) return false;
    }
    for (com.intellij.lang.ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (!processStubs(child, stub, indexKey, key, requiredClass, processor)) return false;
    }
    return true;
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

  /** The keys of the index; the stand-in lists none (it builds stubs per look-up only). */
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
