/*
 * Resolves an alias range to the directories named by its full paths, with one result per path
 * that is an existing directory known to the PSI manager. Lookup goes through the inherited
 * findFileByPath, so overrides of it apply here too.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ArrayUtilRt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reference from an alias ({@code @app} of {@code @app/util}) to the directories its mapping names by full path.
 */
public class JSExactParentDirectoryReference extends JSExactFileReference {
  @NotNull private final Collection<String> myPaths;

  public JSExactParentDirectoryReference(@NotNull PsiElement element, @NotNull TextRange range, @NotNull Collection<String> paths) {
    // No implicit extensions are passed, since this class matches only directories.
    super(element, range, paths, ArrayUtilRt.EMPTY_STRING_ARRAY);
    myPaths = paths;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    PsiManager manager = PsiManager.getInstance(getElement().getProject());
    List<ResolveResult> results = new ArrayList<>();
    for (String path : myPaths) {
      VirtualFile file = findFileByPath(path);
      PsiDirectory directory = file == null || !file.isDirectory() ? null : manager.findDirectory(file);
      if (directory != null) results.add(new PsiElementResolveResult(directory));
    }
    return results.toArray(ResolveResult[]::new);
  }
}
