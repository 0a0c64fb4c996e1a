package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a decorator ({@code @name} or {@code @name(...)}) in the attribute list of a class or member.
 */
public class ES6DecoratorImpl extends JSStubElementImpl<JSStubElement<ES6Decorator>> implements ES6Decorator {
  public ES6DecoratorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6Decorator(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
