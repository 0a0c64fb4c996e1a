package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import org.jetbrains.annotations.Nullable;

/**
 * An export default assignment: export default expression.
 */
public interface ES6ExportDefaultAssignment extends JSStatement, JSExportAssignment {
  /** The exported expression. */
  @Nullable JSExpression getExpression();

  /** The class or function declared in the export (export default class A {}), else null. */
  default @Nullable JSElement getStubSafeElement() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.lang.javascript.psi.JSFunction || child instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass) {
        return (JSElement)child;
      }
    }
    return null;
  }

  /** The exported name when the export is a name (export default foo), else null. */
  default @Nullable String getInitializerReference() {
    return getExpression() instanceof com.intellij.lang.javascript.psi.JSReferenceExpression reference ? reference.getText() : null;
  }
}
