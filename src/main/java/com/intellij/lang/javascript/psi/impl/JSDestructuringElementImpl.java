package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringElementStubImpl;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a destructuring declaration.
 */
public class JSDestructuringElementImpl<T extends JSStubElement<?>> extends JSStubElementImpl<T> implements JSDestructuringElement {
  public JSDestructuringElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSDestructuringElementImpl(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable JSDestructuringContainer getTarget() {
    return PsiTreeUtil.getChildOfType(this, JSDestructuringContainer.class);
  }

  @Override
  public boolean hasOwnInitializer() {
    T stub = getStub();
    if (stub instanceof JSDestructuringElementStubImpl) return ((JSDestructuringElementStubImpl<?>)stub).hasOwnInitializer();
    return getNode().findChildByType(JSTokenTypes.EQ) != null;
  }
}
