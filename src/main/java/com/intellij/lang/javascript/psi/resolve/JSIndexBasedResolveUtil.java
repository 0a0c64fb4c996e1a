package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Resolve helpers that read the stub indexes.
 */
public final class JSIndexBasedResolveUtil {
  private JSIndexBasedResolveUtil() {
  }

  /** Whether at most {@code maxFiles} files of the scope hold elements indexed under the name; stops reading past that. */
  public static boolean hasLessFilesInScope(@NotNull GlobalSearchScope scope,
                                            @NotNull Project project,
                                            @NotNull String name,
                                            @NotNull StubIndexKey<String, ?> indexKey,
                                            int maxFiles) {
    Iterator<VirtualFile> files = StubIndex.getInstance().getContainingFilesIterator(indexKey, name, project, scope);
    for (int count = 0; files.hasNext(); files.next()) {
      if (++count > maxFiles) return false;
    }
    return true;
  }
}
