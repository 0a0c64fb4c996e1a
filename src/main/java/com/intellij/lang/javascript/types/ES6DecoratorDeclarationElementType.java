/*
 * Element type for decorator declarations; the base class gets only a debug name, with no PSI
 * factory.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;

/**
 * Element type of a decorator declaration: decorator @name(params) { }.
 */
public final class ES6DecoratorDeclarationElementType extends JSTreeOnlyStubElementType<JSStubElement<PsiElement>, PsiElement> {
  public ES6DecoratorDeclarationElementType() {
    super("ES6_DECORATOR_DECLARATION");
  }
}
