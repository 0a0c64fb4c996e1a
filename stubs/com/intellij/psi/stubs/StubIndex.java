// Stand-in for the host platform's StubIndex: looks up stub-indexed elements by key; the host's indexing is not rebuilt here, so no file is indexed.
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

  /** Feeds the processor each indexed element under the key; with no file indexed, there is none, and the walk completes. */
  public <Key, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<Key, Psi> indexKey,
                                                               @NotNull Key key,
                                                               @NotNull Project project,
                                                               @Nullable GlobalSearchScope scope,
                                                               @NotNull Class<Psi> requiredClass,
                                                               @NotNull Processor<? super Psi> processor) {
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

  /** The keys of the index; with no file indexed, there is none. */
  public <Key> @NotNull java.util.Collection<Key> getAllKeys(@NotNull StubIndexKey<Key, ?> indexKey, @NotNull Project project) {
    return java.util.Collections.emptyList();
  }

  /** Feeds the processor each key of the index in the scope; with no file indexed, there is none, and the walk completes. */
  public <Key> boolean processAllKeys(@NotNull StubIndexKey<Key, ?> indexKey, @NotNull Processor<? super Key> processor, @NotNull GlobalSearchScope scope) {
    return true;
  }

  /** The files holding elements indexed under the key in the scope; with no file indexed, there is none. */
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
