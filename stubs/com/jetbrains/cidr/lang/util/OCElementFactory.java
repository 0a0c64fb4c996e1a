// Stand-in for the C/C++ plug-in's OCElementFactory: makes C/C++ tree elements from text (here comments and line breaks, as plain leaves).
package com.jetbrains.cidr.lang.util;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public final class OCElementFactory {
  private static final IElementType BLOCK_COMMENT = new IElementType("BLOCK_COMMENT", Language.ANY);

  private OCElementFactory() {
  }

  public static @NotNull PsiElement commentFromText(@NotNull String text, @NotNull PsiElement context) {
    return new PsiCommentImpl(BLOCK_COMMENT, text);
  }

  /** Code parsed as an expression in the context's scope; no C/C++ parser runs here, so there is none. */
  public static @org.jetbrains.annotations.Nullable PsiElement expressionFromText(@NotNull String text, @NotNull PsiElement context) {
    return null;
  }

  public static @NotNull PsiElement newlineFromText(@NotNull PsiElement context) {
    return new PsiWhiteSpaceImpl("\n");
  }
}
