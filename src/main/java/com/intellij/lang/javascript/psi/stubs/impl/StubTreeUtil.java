package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import com.intellij.psi.stubs.StubElement;
import org.jetbrains.annotations.Nullable;
import java.util.List;
import java.util.stream.Stream;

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


  /** The children of the stub, in order. */
  public static @NotNull Stream<StubElement<?>> getDirectChildren(@NotNull StubElement<?> stub) {
    return stub.getChildrenStubs().stream().map(child -> (StubElement<?>)child);
  }

  /**
   * The first child stub whose type is in the filter; with inDepth, a child without a match is searched in turn (depth
   * first) before the next child.
   */
  public static @Nullable StubElement<?> findChildStubByType(@NotNull StubElement<?> stub, @NotNull TokenSet filter, boolean inDepth) {
    for (StubElement<?> child : stub.getChildrenStubs()) {
      if (filter.contains(child.getStubType())) return child;
      if (inDepth) {
        StubElement<?> found = findChildStubByType(child, filter, true);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The stub after this one under the same parent, if any. */
  public static @Nullable StubElement<?> getNextSibling(@NotNull StubElement<?> stub) {
    return getSibling(stub, 1);
  }

  /** The stub before this one under the same parent, if any. */
  public static @Nullable StubElement<?> getPrevSibling(@NotNull StubElement<?> stub) {
    return getSibling(stub, -1);
  }

  private static @Nullable StubElement<?> getSibling(@NotNull StubElement<?> stub, int step) {
    StubElement<?> parent = stub.getParentStub();
    if (parent == null) return null;
    List<StubElement> siblings = parent.getChildrenStubs();
    int index = siblings.indexOf(stub);
    if (index < 0) return null;
    int siblingIndex = index + step;
    return siblingIndex >= 0 && siblingIndex < siblings.size() ? siblings.get(siblingIndex) : null;
  }
}
