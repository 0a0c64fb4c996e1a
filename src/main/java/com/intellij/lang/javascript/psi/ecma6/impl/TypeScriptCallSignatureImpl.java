package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a call or construct signature of an object type or interface ({@code (x: T): R}, {@code new (x: T): R}).
 */
public class TypeScriptCallSignatureImpl extends JSStubElementImpl<JSStubElement<TypeScriptCallSignature>> implements TypeScriptCallSignature {
  public TypeScriptCallSignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptCallSignatureImpl(@NotNull JSStubElement<TypeScriptCallSignature> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public boolean hasNew() {
    ASTNode first = getNode().getFirstChildNode();
    return first != null && first.getElementType() == JSTokenTypes.NEW_KEYWORD;
  }

  /** A call signature has no name. */
  @Override
  public @Nullable String getName() {
    return null;
  }
}
