package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the names that an import could make resolve.
 */
public final class JSImportHandlingUtil {
  private JSImportHandlingUtil() {
  }

  /**
   * The unqualified reference at the offset (or just before it, where the caret stands after the name) that resolves to
   * nothing; null where there is none.
   */
  public static @Nullable JSReferenceExpression findUnresolvedImportableReference(@NotNull Editor editor, @NotNull PsiFile file, int offset) {
    for (int at : new int[]{offset, offset - 1}) {
      PsiElement leaf = at >= 0 ? file.findElementAt(at) : null;
      JSReferenceExpression reference = PsiTreeUtil.getParentOfType(leaf, JSReferenceExpression.class, false);
      if (reference != null) {
        return reference.getQualifier() == null && reference.multiResolve(false).length == 0 ? reference : null;
      }
    }
    return null;
  }
}
