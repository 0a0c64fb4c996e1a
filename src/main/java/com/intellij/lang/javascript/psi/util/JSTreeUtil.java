package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers that read the syntax tree directly, without PSI.
 */
public final class JSTreeUtil {
  private JSTreeUtil() {
  }

  /** The expression after the "=" of a variable or parameter node, or null when it has none. */
  public static @Nullable ASTNode getInitializerNode(@NotNull ASTNode node) {
    ASTNode eq = node.findChildByType(JSTokenTypes.EQ);
    if (eq == null) return null;
    ASTNode next = eq.getTreeNext();
    while (next != null && JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(next.getElementType())) next = next.getTreeNext();
    return next;
  }
}
