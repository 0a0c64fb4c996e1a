package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringPropertyStubImpl;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a property of an object pattern with a name and what it binds: the b: c of {b: c}.
 */
public class JSDestructuringPropertyImpl extends JSDestructuringPropertyBase {
  public JSDestructuringPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSDestructuringPropertyImpl(@NotNull JSDestructuringPropertyStubImpl stub) {
    super(stub, JSStubElementTypes.DESTRUCTURING_PROPERTY);
  }
}
