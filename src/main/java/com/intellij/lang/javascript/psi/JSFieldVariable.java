package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

/**
 * A variable found by its name: a local or global variable, a parameter, a class field.
 */
public interface JSFieldVariable extends JSVariable, JSPsiElementBase {
  @Override
  default @Nullable PsiElement getNameIdentifier() {
    return JSVariable.super.getNameIdentifier();
  }

  /**
   * The name qualified by the class that holds the field ({@code Color.Red}); the plain name where no named class holds it.
   */
  default @Nullable String getQualifiedName() {
    JSClass owner = PsiTreeUtil.getParentOfType(this, JSClass.class);
    String ownerName = owner != null ? owner.getQualifiedName() : null;
    return ownerName != null ? ownerName + "." + getName() : getName();
  }
}
