// Stand-in for the host platform's TreeUtil: the text of a lexer's current token.
package com.intellij.psi.impl.source.tree;

import com.intellij.lexer.Lexer;
import org.jetbrains.annotations.NotNull;

public final class TreeUtil {
  private TreeUtil() {
  }

  public static @NotNull String getTokenText(@NotNull Lexer lexer) {
    return lexer.getBufferSequence().subSequence(lexer.getTokenStart(), lexer.getTokenEnd()).toString();
  }
}
