// Stand-in for the host platform's Lexer: splits a text into typed tokens.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Lexer {
  public abstract void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState);

  public final void start(@NotNull CharSequence buf, int start, int end) {
    start(buf, start, end, 0);
  }

  public final void start(@NotNull CharSequence buf) {
    start(buf, 0, buf.length(), 0);
  }

  public @NotNull CharSequence getTokenSequence() {
    return getBufferSequence().subSequence(getTokenStart(), getTokenEnd());
  }

  public @NotNull String getTokenText() {
    return getTokenSequence().toString();
  }

  public abstract int getState();

  public abstract @Nullable IElementType getTokenType();

  public abstract int getTokenStart();

  public abstract int getTokenEnd();

  public abstract void advance();

  public abstract @NotNull LexerPosition getCurrentPosition();

  public abstract void restore(@NotNull LexerPosition position);

  public abstract @NotNull CharSequence getBufferSequence();

  public abstract int getBufferEnd();
}
