/*
 * Finds the parts of a destructuring declaration by its structure. The pattern is the first
 * destructuring container child, the initializer is the first expression after the = token, and
 * the written type is the first type declaration child. Only hasOwnInitializer consults a stub;
 * every other accessor reads the tree.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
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

  /** The value the pattern takes apart: the expression after its {@code =}. */
  @Override
  public @Nullable JSExpression getInitializer() {
    ASTNode eq = getNode().findChildByType(JSTokenTypes.EQ);
    // Only children after the = token are checked, so there is no initializer without one; in
    // const [a] = f() the initializer is f().
    for (ASTNode node = eq != null ? eq.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression) return (JSExpression)node.getPsi();
    }
    return null;
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    // Reads the tree exactly like getInitializer, whether or not a stub exists.
    return getInitializer();
  }

  /** A pattern declares names inside it, none of its own. */
  @Override
  public @Nullable String getName() {
    return null;
  }

  /** The type written after the pattern ({@code const {a}: {a: string} = o}); null where none is written. */
  @Override
  public @Nullable JSTypeDeclaration getTypeElement() {
    return PsiTreeUtil.getChildOfType(this, JSTypeDeclaration.class);
  }

  @Override
  public @Nullable JSType getJSType() {
    JSTypeDeclaration typeElement = getTypeElement();
    // With no written type this gives null; the type is not inferred from the initializer.
    return typeElement != null ? typeElement.getJSType() : null;
  }

  @Override
  public boolean hasOwnInitializer() {
    T stub = getStub();
    // A destructuring stub answers from what it stored, without touching the tree; otherwise the
    // presence of an = child decides.
    if (stub instanceof JSDestructuringElementStubImpl) return ((JSDestructuringElementStubImpl<?>)stub).hasOwnInitializer();
    return getNode().findChildByType(JSTokenTypes.EQ) != null;
  }
}
