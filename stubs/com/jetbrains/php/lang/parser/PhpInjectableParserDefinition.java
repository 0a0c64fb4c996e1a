// Stand-in for the PHP plug-in's PhpInjectableParserDefinition: only its lexer for PHP code with or without the open tag.
package com.jetbrains.php.lang.parser;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInjectableParserDefinition {
  /** No PHP lexer runs here: an open tag where the text has one, then the rest as one PHP code token. */
  public static class PhpWithOptionalOpenTagLexer extends LexerBase {
    private static final String OPEN_TAG = "<?php";
    private CharSequence myBuffer = "";
    private int myEnd;
    private int myTokenStart;
    private int myTokenEnd;

    @Override
    public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
      myBuffer = buffer;
      myEnd = endOffset;
      myTokenStart = startOffset;
      myTokenEnd = isOpenTagAt(startOffset) ? startOffset + OPEN_TAG.length() : endOffset;
    }

    private boolean isOpenTagAt(int offset) {
      return offset + OPEN_TAG.length() <= myEnd && myBuffer.subSequence(offset, offset + OPEN_TAG.length()).toString().equals(OPEN_TAG);
    }

    @Override
    public int getState() {
      return 0;
    }

    @Override
    public @Nullable IElementType getTokenType() {
      if (myTokenStart >= myEnd) return null;
      return isOpenTagAt(myTokenStart) ? PhpTokenTypes.PHP_OPENING_TAG : PhpTokenTypes.PHP_CODE;
    }

    @Override
    public int getTokenStart() {
      return myTokenStart;
    }

    @Override
    public int getTokenEnd() {
      return myTokenEnd;
    }

    @Override
    public void advance() {
      myTokenStart = myTokenEnd;
      myTokenEnd = myEnd;
    }

    @Override
    public @NotNull CharSequence getBufferSequence() {
      return myBuffer;
    }

    @Override
    public int getBufferEnd() {
      return myEnd;
    }
  }
}
