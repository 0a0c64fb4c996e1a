// Stand-in for the host platform's PlainSyntaxHighlighter: plain text as one token with no highlighting.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlainSyntaxHighlighter extends SyntaxHighlighterBase {
  private static final IElementType TEXT = new IElementType("TEXT", Language.ANY);

  @Override
  public @NotNull Lexer getHighlightingLexer() {
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myStart;
      private int myEnd;
      private boolean myDone;

      @Override
      public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myStart = startOffset;
        myEnd = endOffset;
        myDone = startOffset >= endOffset;
      }

      @Override
      public int getState() {
        return 0;
      }

      @Override
      public @Nullable IElementType getTokenType() {
        return myDone ? null : TEXT;
      }

      @Override
      public int getTokenStart() {
        return myStart;
      }

      @Override
      public int getTokenEnd() {
        return myEnd;
      }

      @Override
      public void advance() {
        myDone = true;
        myStart = myEnd;
      }

      @Override
      public @NotNull CharSequence getBufferSequence() {
        return myBuffer;
      }

      @Override
      public int getBufferEnd() {
        return myEnd;
      }
    };
  }

  /**
   * No keys come back in this stub for any token, while the platform's plain highlighter gives the
   * default text key for its token.
   */
  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    return EMPTY;
  }
}
