// Stand-in for the host platform's MergingLexerAdapterBase: joins runs of the original lexer's tokens into one token, as its MergeFunction says.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * No position methods are overridden here, so saving and restoring fall to LexerBase's restart of
 * this adapter. The platform's class instead saves and restores the original lexer's position
 * along with the merged token.
 */
public abstract class MergingLexerAdapterBase extends LexerBase {
  private final Lexer myOriginal;
  private IElementType myTokenType;
  private int myState;
  private int myTokenStart;

  protected MergingLexerAdapterBase(@NotNull Lexer original) {
    myOriginal = original;
  }

  public abstract MergeFunction getMergeFunction();

  public @NotNull Lexer getOriginal() {
    return myOriginal;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myOriginal.start(buffer, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myOriginal.getTokenStart();
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myOriginal.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myOriginal.getBufferEnd();
  }

  private void locateToken() {
    if (myTokenType != null) return;
    IElementType type = myOriginal.getTokenType();
    myState = myOriginal.getState();
    myTokenStart = myOriginal.getTokenStart();
    if (type == null) return;
    myOriginal.advance();
    myTokenType = getMergeFunction().merge(type, myOriginal);
  }
}
