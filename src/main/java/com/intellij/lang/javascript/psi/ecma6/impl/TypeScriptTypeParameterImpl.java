package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterStub;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a type parameter of a generic declaration: T extends U = V.
 */
public class TypeScriptTypeParameterImpl extends JSStubElementImpl<TypeScriptTypeParameterStub> implements TypeScriptTypeParameter {
  public TypeScriptTypeParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptTypeParameterImpl(@NotNull TypeScriptTypeParameterStub stub) {
    super(stub, TypeScriptStubElementTypes.TYPE_PARAMETER);
  }

  @Override
  public @Nullable String getName() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.CONST_KEYWORD) continue;
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(child.getElementType())) return child.getText();
    }
    return null;
  }

  @Override
  public @NotNull JSTypeGenericId getGenericId() {
    String name = getName();
    return new JSTypeSubstitutor.StringGenericId(name != null ? name : getText());
  }

  @Override
  public @Nullable TypeScriptType getTypeConstraint() {
    return typeAfter(JSTokenTypes.EXTENDS_KEYWORD);
  }

  @Override
  public @Nullable TypeScriptType getDefault() {
    return typeAfter(JSTokenTypes.EQ);
  }

  @Override
  public boolean isConst() {
    return getNode().findChildByType(JSTokenTypes.CONST_KEYWORD) != null;
  }

  /** The first type written after the token; null where the token or a type after it is missing. */
  private @Nullable TypeScriptType typeAfter(@NotNull IElementType token) {
    ASTNode tokenNode = getNode().findChildByType(token);
    if (tokenNode == null) return null;
    for (PsiElement next = tokenNode.getPsi().getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof TypeScriptType) return (TypeScriptType)next;
    }
    return null;
  }
}
