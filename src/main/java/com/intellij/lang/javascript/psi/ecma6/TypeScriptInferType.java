/*
 * Reads the name an infer type declares from the tokens after its first child, and builds the
 * substitution id from that name or, where none is found, from the node's whole text.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a infer type node.
 */
public interface TypeScriptInferType extends TypeScriptType, TypeScriptGenericOrMappedTypeParameter {
  /** The type parameter the infer type declares: the name after {@code infer}. */
  @Override
  default @Nullable String getName() {
    ASTNode keyword = getNode().getFirstChildNode();
    // The first identifier-like token or type parameter child after the keyword gives the name;
    // later children are ignored.
    for (ASTNode child = keyword != null ? keyword.getTreeNext() : null; child != null; child = child.getTreeNext()) {
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(child.getElementType())) return child.getText();
      if (child.getPsi() instanceof TypeScriptTypeParameter) return ((TypeScriptTypeParameter)child.getPsi()).getName();
    }
    return null;
  }

  @Override
  default @NotNull JSTypeGenericId getGenericId() {
    String name = getName();
    return new JSTypeSubstitutor.StringGenericId(name != null ? name : getText());
  }
}
