package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiComment;

/**
 * A documentation comment, the kind that opens with a slash and two stars.
 */
public interface JSDocComment extends PsiComment, JSElement {
  /** True when the comment declares its element a class with a class tag (or a synonym of it). */
  boolean isClassExplicitly();
}
