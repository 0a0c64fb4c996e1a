package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringPropertyStubImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringShorthandedPropertyStubImpl;
import com.intellij.lang.javascript.psi.util.JSDestructuringVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI base of the properties of an object destructuring pattern.
 */
public abstract class JSDestructuringPropertyBase extends JSStubElementImpl<JSStubElement<?>> implements JSDestructuringProperty {
  protected JSDestructuringPropertyBase(@NotNull ASTNode node) {
    super(node);
  }

  protected JSDestructuringPropertyBase(@NotNull JSStubElement<?> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public boolean isRest() {
    JSStubElement<?> stub = getStub();
    if (stub instanceof JSDestructuringPropertyStubImpl) return ((JSDestructuringPropertyStubImpl)stub).isRest();
    if (stub instanceof JSDestructuringShorthandedPropertyStubImpl) return ((JSDestructuringShorthandedPropertyStubImpl)stub).isRest();
    return getNode().findChildByType(JSTokenTypes.DOT_DOT_DOT) != null;
  }

  @Override
  public @Nullable PsiElement getDestructuringElement() {
    ASTNode element = getDestructuringElement(getNode());
    return element != null ? element.getPsi() : null;
  }

  /** The key before the colon, or the variable name of a shorthand: its first leaf, unquoted. */
  @Override
  public @Nullable String getName() {
    if (isRest()) return null;
    ASTNode leaf = getNode();
    while (leaf.getFirstChildNode() != null) leaf = leaf.getFirstChildNode();
    return com.intellij.openapi.util.text.StringUtil.unquoteString(leaf.getText());
  }

  /** A property other than the rest property refers to the property it reads from the pattern's value. */
  @Override
  public @Nullable PsiReference getReference() {
    return isRest() ? null : new JSDestructuringPropertyReference(this);
  }

  /** The pattern or variable that a property of an object pattern binds, or null when it has none. */
  public static @Nullable ASTNode getDestructuringElement(@NotNull ASTNode property) {
    return property.findChildByType(JSDestructuringVisitor.VAR_AND_CONTAINERS);
  }
}
