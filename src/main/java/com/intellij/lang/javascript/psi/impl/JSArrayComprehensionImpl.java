/*
 * PSI element for an array comprehension whose only own behaviour is visitor dispatch.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSArrayComprehension;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class JSArrayComprehensionImpl extends JSExpressionImpl implements JSArrayComprehension {

  public JSArrayComprehensionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript-aware visitors get the dedicated visitJSArrayComprehension callback; any other
    // visitor falls back to generic visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSArrayComprehension(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
