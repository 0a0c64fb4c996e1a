package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for deciding the shape of the stub tree.
 */
public final class StubTreeUtil {
  private StubTreeUtil() {
  }

  /**
   * True when the node's parent gets a stub of its own: parts (lists, casts) are kept in the stub tree only
   * under a stubbed parent, so a part under a parent without stubs stays in the syntax tree only.
   */
  public static boolean checkParentStubShouldCreate(@NotNull ASTNode node) {
    ASTNode parent = node.getTreeParent();
    if (parent == null) return false;
    IElementType parentType = parent.getElementType();
    return parentType instanceof IStubElementType && ((IStubElementType<?, ?>)parentType).shouldCreateStub(parent);
  }
}
