package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ES6 module helpers.
 */
public final class ES6PsiUtil {

  private ES6PsiUtil() {
  }

  /**
   * The file of the element when it is an ES6 module (it imports or exports at its top level), else null.
   */
  public static @Nullable PsiElement findExternalModule(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ImportDeclaration || child instanceof ES6ExportDeclaration || child instanceof ES6ExportDefaultAssignment) {
        return file;
      }
    }
    return null;
  }
}
