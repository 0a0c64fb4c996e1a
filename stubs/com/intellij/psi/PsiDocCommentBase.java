// Stand-in for the host platform's PsiDocCommentBase: a documentation comment.
package com.intellij.psi;

public interface PsiDocCommentBase extends PsiComment {
}
