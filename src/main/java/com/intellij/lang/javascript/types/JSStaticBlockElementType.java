package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;

/**
 * Element type of a class static initialization block: static { }.
 */
public final class JSStaticBlockElementType extends JSTreeOnlyStubElementType<JSStubElement<PsiElement>, PsiElement> {
  public JSStaticBlockElementType() {
    super("STATIC_BLOCK");
  }
}
