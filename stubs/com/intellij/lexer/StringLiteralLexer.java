// Stand-in for the host platform's StringLiteralLexer: splits the text of a string literal into runs of the literal token and escape-sequence tokens.
package com.intellij.lexer;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class StringLiteralLexer extends LexerBase {
  public static final char NO_QUOTE_CHAR = (char)-1;

  private static final int AFTER_FIRST_QUOTE = 1;
  private static final int AFTER_LAST_QUOTE = 2;

  protected int myState;
  protected int myLastState;
  protected CharSequence myBuffer;
  protected int myStart;
  protected int myEnd;
  protected int myBufferEnd;
  protected final char myQuoteChar;
  protected final IElementType myOriginalLiteralToken;
  private final boolean myCanEscapeEolOrFramingSpaces;
  private final String myAdditionalValidEscapes;
  private final boolean myAllowOctal;
  private final boolean myAllowHex;

  public StringLiteralLexer(char quoteChar, @NotNull IElementType originalLiteralToken) {
    this(quoteChar, originalLiteralToken, false, null);
  }

  public StringLiteralLexer(char quoteChar, @NotNull IElementType originalLiteralToken, boolean canEscapeEolOrFramingSpaces,
                            String additionalValidEscapes) {
    this(quoteChar, originalLiteralToken, canEscapeEolOrFramingSpaces, additionalValidEscapes, true, false);
  }

  public StringLiteralLexer(char quoteChar, @NotNull IElementType originalLiteralToken, boolean canEscapeEolOrFramingSpaces,
                            String additionalValidEscapes, boolean allowOctal, boolean allowHex) {
    myQuoteChar = quoteChar;
    myOriginalLiteralToken = originalLiteralToken;
    myCanEscapeEolOrFramingSpaces = canEscapeEolOrFramingSpaces;
    myAdditionalValidEscapes = additionalValidEscapes;
    myAllowOctal = allowOctal;
    myAllowHex = allowHex;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myStart = startOffset;
    myState = myQuoteChar == NO_QUOTE_CHAR ? AFTER_FIRST_QUOTE : initialState;
    myLastState = initialState;
    myBufferEnd = endOffset;
    myEnd = locateToken(myStart);
  }

  @Override
  public int getState() {
    return myLastState;
  }

  @Override
  public IElementType getTokenType() {
    if (myStart >= myEnd) return null;
    if (myBuffer.charAt(myStart) != '\\') return myOriginalLiteralToken;
    if (myStart + 1 >= myEnd) return handleSingleSlashEscapeSequence();

    char nextChar = myBuffer.charAt(myStart + 1);
    // Once canEscapeEolOrFramingSpaces is set, this stub takes an escaped space or tab as valid
    // wherever it stands. The platform's lexer takes an escaped line end there, but takes an
    // escaped space only as part of the leading or trailing (framing) spaces of the text, and does
    // not take a tab.
    if (myCanEscapeEolOrFramingSpaces && (nextChar == '\n' || nextChar == ' ' || nextChar == '\t')) {
      return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
    }
    if (nextChar == 'u') {
      return getUnicodeEscapeSequenceType();
    }
    if (nextChar == 'x' && myAllowHex) {
      return hexDigits(myStart + 2, myEnd) == 2 ? StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
                                               : StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
    }
    switch (nextChar) {
      case '0', '1', '2', '3', '4', '5', '6', '7' -> {
        if (myAllowOctal) return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
      }
      case 'n', 'r', 'b', 't', 'f', '\'', '"', '\\' -> {
        return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
      }
    }
    if (myAdditionalValidEscapes != null && myAdditionalValidEscapes.indexOf(nextChar) >= 0) {
      return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
    }
    return handleSingleSlashEscapeSequence();
  }

  /**
   * The type of a backslash and a character that makes no known escape.
   */
  protected @NotNull IElementType handleSingleSlashEscapeSequence() {
    return StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
  }

  /**
   * The type of the \\u escape at myStart: valid with four hex digits.
   */
  protected @NotNull IElementType getUnicodeEscapeSequenceType() {
    return hexDigits(myStart + 2, myEnd) == 4 && myEnd - myStart == 6 ? StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
                                                                     : StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
  }

  private int hexDigits(int from, int to) {
    int count = 0;
    for (int i = from; i < to; i++) {
      if (!StringUtil.isHexDigit(myBuffer.charAt(i))) return -1;
      count++;
    }
    return count;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myEnd;
  }

  /**
   * @return the end of the token that starts at start
   */
  private int locateToken(int start) {
    if (start == myBufferEnd) {
      myState = AFTER_LAST_QUOTE;
    }
    if (myState == AFTER_LAST_QUOTE) return start;
    int i = start;
    if (myBuffer.charAt(i) == '\\') {
      i++;
      if (i == myBufferEnd || myBuffer.charAt(i) == '\n' && !myCanEscapeEolOrFramingSpaces) {
        myState = AFTER_FIRST_QUOTE;
        return i;
      }
      char c = myBuffer.charAt(i);
      if (myAllowOctal && c >= '0' && c <= '7') {
        i++;
        if (i < myBufferEnd && isOctal(myBuffer.charAt(i))) {
          i++;
          if (c <= '3' && i < myBufferEnd && isOctal(myBuffer.charAt(i))) i++;
        }
        return i;
      }
      if (myAllowHex && c == 'x') {
        return locateHexEscapeSequence(start, i);
      }
      if (c == 'u') {
        return locateUnicodeEscapeSequence(start, i);
      }
      return i + 1;
    }
    while (i < myBufferEnd) {
      char c = myBuffer.charAt(i);
      if (c == '\\') return i;
      if (myState == AFTER_FIRST_QUOTE && c == myQuoteChar) {
        if (i + 1 == myBufferEnd) myState = AFTER_LAST_QUOTE;
        return i + 1;
      }
      i++;
      myState = AFTER_FIRST_QUOTE;
    }
    return i;
  }

  private static boolean isOctal(char c) {
    return c >= '0' && c <= '7';
  }

  /**
   * @param start the backslash
   * @param i     the 'x' after it
   * @return the end of the escape: after at most two hex digits
   */
  protected int locateHexEscapeSequence(int start, int i) {
    i++;
    for (; i < start + 4; i++) {
      if (i == myBufferEnd || !StringUtil.isHexDigit(myBuffer.charAt(i))) return i;
    }
    return i;
  }

  /**
   * @param start the backslash
   * @param i     the 'u' after it
   * @return the end of the escape: after at most four hex digits
   */
  protected int locateUnicodeEscapeSequence(int start, int i) {
    i++;
    for (; i < start + 6; i++) {
      if (i == myBufferEnd || !StringUtil.isHexDigit(myBuffer.charAt(i))) return i;
    }
    return i;
  }

  @Override
  public void advance() {
    myLastState = myState;
    myStart = myEnd;
    myEnd = locateToken(myStart);
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }
}
