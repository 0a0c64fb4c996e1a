package com.intellij.javascript;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * A segment of a JavaScript module path. The last segment may leave out the file's extension:
 * "./lib/util" finds "util.js" when ".js" is one of the implicit extensions, tried in their order.
 * A file found so wins over a directory of the same name, which the last segment names only when
 * folders are allowed.
 */
public class JSFileReference extends FileReference {
  public JSFileReference(@NotNull String text, int index, @NotNull TextRange range, @NotNull FileReferenceSet fileReferenceSet) {
    super(fileReferenceSet, range, index, text);
  }

  public String @NotNull [] getImplicitExtensions() {
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  protected boolean isAllowFolders() {
    return false;
  }

  @Override
  protected void innerResolveInContext(@NotNull String text, @NotNull PsiFileSystemItem context,
                                       @NotNull Collection<ResolveResult> result, boolean caseSensitive) {
    if (!isLast() || text.equals(".") || text.equals("..")) {
      super.innerResolveInContext(text, context, result, caseSensitive);
      return;
    }
    VirtualFile directory = context.getVirtualFile();
    if (directory == null || !directory.isDirectory()) return;

    VirtualFile exact = findChild(directory, text, caseSensitive);
    if (exact != null && !exact.isDirectory()) {
      add(exact, result);
      return;
    }
    for (String extension : getImplicitExtensions()) {
      VirtualFile withExtension = findChild(directory, text + extension, caseSensitive);
      if (withExtension != null && !withExtension.isDirectory()) {
        add(withExtension, result);
        return;
      }
    }
    if (exact != null && isAllowFolders()) {
      add(exact, result);
    }
  }

  /** A last segment that names a folder through a file in it ("./widgets" for "widgets/index.js") refers to the folder too. */
  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if (super.isReferenceTo(element)) return true;
    PsiFileSystemItem target = isLast() && element instanceof PsiDirectory directory && getText().equals(directory.getName())
                               ? resolve() : null;
    return target != null && element.equals(target.getParent());
  }

  private void add(@NotNull VirtualFile file, @NotNull Collection<ResolveResult> result) {
    @Nullable PsiFileSystemItem item = FileReferenceHelper.getPsiFileSystemItem(getElement().getProject(), file);
    if (item != null) result.add(new PsiElementResolveResult(item));
  }
}
