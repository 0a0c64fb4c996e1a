/*
 * Implements the PSI element for the key parameter of a mapped type. It reads the parameter's name
 * from the tree and turns it into the generic id used in type substitution.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeParameterStub;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the key parameter of a mapped type: the K in keyof T of [K in keyof T]: V.
 */
public class TypeScriptMappedTypeParameterImpl extends JSStubElementImpl<TypeScriptMappedTypeParameterStub> implements TypeScriptMappedTypeParameter {
  public TypeScriptMappedTypeParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptMappedTypeParameterImpl(@NotNull TypeScriptMappedTypeParameterStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable String getName() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // A const keyword before the name is skipped, and the first identifier-like token after it
      // is returned.
      if (child.getElementType() == JSTokenTypes.CONST_KEYWORD) continue;
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(child.getElementType())) return child.getText();
    }
    // No identifier-like child at all gives null, which getGenericId handles.
    return null;
  }

  @Override
  public @NotNull JSTypeGenericId getGenericId() {
    String name = getName();
    // With no name token the element's whole text serves as the id, so a non-null id is returned
    // even when the parameter has no name token.
    return new JSTypeSubstitutor.StringGenericId(name != null ? name : getText());
  }
}
