// Stand-in for the host platform's TreeUtil: the text of a lexer's current token.
package com.intellij.psi.impl.source.tree;

import com.intellij.lexer.Lexer;
import org.jetbrains.annotations.NotNull;

public final class TreeUtil {
  private TreeUtil() {
  }

  public static boolean isStrongWhitespaceHolder(com.intellij.psi.tree.IElementType type) {
    return type instanceof com.intellij.psi.tree.IStrongWhitespaceHolderElementType;
  }

  public static @NotNull String getTokenText(@NotNull Lexer lexer) {
    return lexer.getBufferSequence().subSequence(lexer.getTokenStart(), lexer.getTokenEnd()).toString();
  }

  /** The nearest strict ancestor of the node whose element type is one of the given types. */
  public static @org.jetbrains.annotations.Nullable com.intellij.lang.ASTNode findParent(@NotNull com.intellij.lang.ASTNode element,
                                                                                         @NotNull com.intellij.psi.tree.TokenSet types) {
    for (com.intellij.lang.ASTNode parent = element.getTreeParent(); parent != null; parent = parent.getTreeParent()) {
      if (types.contains(parent.getElementType())) return parent;
    }
    return null;
  }

  /** The node itself or the first of its following siblings whose element type is one of the given types. */
  public static @org.jetbrains.annotations.Nullable com.intellij.lang.ASTNode findSibling(@org.jetbrains.annotations.Nullable com.intellij.lang.ASTNode start,
                                                                                          @NotNull com.intellij.psi.tree.TokenSet types) {
    for (com.intellij.lang.ASTNode node = start; node != null; node = node.getTreeNext()) {
      if (types.contains(node.getElementType())) return node;
    }
    return null;
  }
}
