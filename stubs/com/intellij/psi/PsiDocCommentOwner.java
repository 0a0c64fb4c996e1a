// Stand-in for the Java plug-in's PsiDocCommentOwner: a Java declaration that can carry a Javadoc comment.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiDocCommentOwner extends PsiElement {
  @Nullable PsiComment getDocComment();
}
