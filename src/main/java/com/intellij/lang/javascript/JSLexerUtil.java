package com.intellij.lang.javascript;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.Iterator;

/**
 * Token-level helpers over JavaScript lexers.
 */
public final class JSLexerUtil {
  private JSLexerUtil() {
  }

  /**
   * Advances the lexer to its next token that is no comment and no white space.
   *
   * @return that token, or null at the end of the text
   */
  @Nullable
  public static IElementType skipCommentsAndWhitespaces(@NotNull FlexLexer lexer) throws IOException {
    IElementType tokenType = lexer.advance();
    while (tokenType != null && JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(tokenType)) {
      tokenType = lexer.advance();
    }
    return tokenType;
  }

  /**
   * Consumes one block statement from the tokens: comments and white space, then '{' and everything up to the
   * matching '}'. Stops right after that brace.
   *
   * @return true when the tokens start with a block and its braces are balanced; false when the first significant
   * token is no '{', a '}' comes too many, or the tokens end before the block is closed
   */
  public static boolean advanceBlockStatement(@NotNull Iterator<IElementType> tokens) {
    int depth = 0;
    while (tokens.hasNext()) {
      IElementType type = tokens.next();
      if (depth == 0 && JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(type)) continue;
      if (type == JSTokenTypes.LBRACE) {
        depth++;
      }
      else if (type == JSTokenTypes.RBRACE) {
        depth--;
        if (depth <= 0) return depth == 0;
      }
      else if (depth == 0) {
        return false;
      }
    }
    return false;
  }
}
