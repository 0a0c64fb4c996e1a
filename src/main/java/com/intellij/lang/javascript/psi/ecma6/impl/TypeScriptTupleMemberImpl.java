/*
 * Models one member of a tuple type and resolves its label. getName prefers the name stored in the
 * stub, so the label is read without the tree when a stub is present; otherwise it looks for a
 * colon and takes the first identifier-name child as the label.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleMember;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTupleMemberStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of one member of a tuple type; its name is the label before the colon, kept in the stub where there is one.
 */
public class TypeScriptTupleMemberImpl extends JSStubElementImpl<TypeScriptTupleMemberStub> implements TypeScriptTupleMember {
  public TypeScriptTupleMemberImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptTupleMemberImpl(@NotNull TypeScriptTupleMemberStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable String getName() {
    TypeScriptTupleMemberStub stub = getGreenStub();
    if (stub != null) return stub.getName();
    // Without a colon the member is unlabelled, as in [string, number], so no type name is
    // mistaken for a label.
    if (getNode().findChildByType(JSTokenTypes.COLON) == null) return null;
    // The first identifier-name child is taken: in [first: string] that is first.
    ASTNode label = getNode().findChildByType(JSKeywordSets.IDENTIFIER_NAMES);
    return label != null ? label.getText() : null;
  }
}
