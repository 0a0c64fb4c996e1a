package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a property of an object pattern written as the bare name it binds: the a of {a}.
 */
public class JSDestructuringShorthandedPropertyImpl extends JSDestructuringPropertyBase implements JSDestructuringShorthandedProperty {
  public JSDestructuringShorthandedPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSDestructuringShorthandedPropertyImpl(@NotNull JSStubElement<?> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable JSVariable getDestructuringElement() {
    return super.getDestructuringElement() instanceof JSVariable variable ? variable : null;
  }
}
