package com.intellij.lang.javascript;

import com.intellij.lexer.StringLiteralLexer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class JSStringLiteralLexer extends StringLiteralLexer {

  private final boolean myAllowUnicodeEscapesWithinBraces;
  /**
   * Lenient mode, which changes the single-slash result and makes a malformed hex or unicode
   * escape end at start + 1.
   */
  private final boolean myAllowNonEscapesAfterSlash;

  public JSStringLiteralLexer(final char quoteChar,
                              final IElementType originalLiteralToken,
                              final String additionalValidEscapes,
                              final boolean allowOctal,
                              final boolean allowUnicodeEscapesWithinBraces,
                              final boolean allowNonEscapesAfterSlash) {
    super(quoteChar, originalLiteralToken, true, additionalValidEscapes, allowOctal, true);
    myAllowUnicodeEscapesWithinBraces = allowUnicodeEscapesWithinBraces;
    myAllowNonEscapesAfterSlash = allowNonEscapesAfterSlash;
  }

  @NotNull
  protected IElementType getUnicodeEscapeSequenceType() {
    // myStart + 2 is the character after the backslash and the u, where the opening brace must
    // sit.
    if (myAllowUnicodeEscapesWithinBraces && myStart + 2 < myEnd && myBuffer.charAt(myStart + 2) == '{') {
      int i = myStart + 3;
      boolean foundHex = false;
      boolean hadDigitBefore = false;
      while (i < myEnd) {
        char c = myBuffer.charAt(i);
        if (hadDigitBefore && c == '_') {
          i++;
          hadDigitBefore = false;
        } else if (StringUtil.isHexDigit(c)) {
          foundHex = true;
          hadDigitBefore = true;
          i++;
        } else {
          break;
        }
      }
      IElementType type = foundHex && i < myEnd && myBuffer.charAt(i) == '}'
                          ? StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
                          : StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
      return type;
    }

    int digitsCount = 0;
    boolean hadDigitBefore = false;
    int i = myStart + 2;
    while (digitsCount < 4) {
      if (i >= myEnd) {
        return StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
      }
      final char c = myBuffer.charAt(i);
      if (StringUtil.isHexDigit(c)) {
        hadDigitBefore = true;
        digitsCount++;
      } else if (hadDigitBefore && c == '_') {
        hadDigitBefore = false;
      } else {
        return StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
      }
      i++;
    }
    return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
  }

  @NotNull
  @Override
  protected IElementType handleSingleSlashEscapeSequence() {
    // In lenient mode, the backslash sequence gets the literal's own token type instead of the
    // base lexer's result.
    return myAllowNonEscapesAfterSlash ? myOriginalLiteralToken : super.handleSingleSlashEscapeSequence();
  }

  @Override
  protected int locateHexEscapeSequence(final int start, int i) {
    if (!myAllowNonEscapesAfterSlash) {
      return super.locateHexEscapeSequence(start, i);
    }

    // The scan stops before start + 4. Any non-hex character makes the result start + 1, which
    // ends the sequence right after the backslash: for \x41 it returns start + 4, and for \xG1 it
    // returns start + 1.
    i++;
    boolean isValid = true;
    for (; i < start + 4; i++) {
      if (i == myBufferEnd) {
        isValid = isValid && (i == start + 3);
        return !isValid ? start + 1 : i;
      }

      final char c = myBuffer.charAt(i);
      if (!StringUtil.isHexDigit(c)) isValid = false;

      // A newline or the literal's quote character ends the scan early, and the sequence ends
      // there if no bad character was seen.
      if (c == '\n' || myBuffer.charAt(i) == myQuoteChar) {
        return !isValid ? start + 1 : i;
      }
    }

    return !isValid ? start + 1 : i;
  }

  protected int locateUnicodeEscapeSequence(final int start, int i) {
    // The braced form consumes hex digits, and underscores that follow a digit, and then a closing
    // brace if one is present. Any other stopping character marks it invalid, which in lenient
    // mode shortens it to start + 1.
    i++;
    if (myAllowUnicodeEscapesWithinBraces && i < myBufferEnd && myBuffer.charAt(i) == '{') {
      i++;
      boolean hadDigitBefore = false;
      boolean isValid = true;
      while (i < myBufferEnd) {
        char c = myBuffer.charAt(i);
        if (StringUtil.isHexDigit(c)) {
          hadDigitBefore = true;
          i++;
        } else if (hadDigitBefore && c == '_') {
          i++;
          hadDigitBefore = false;
        } else {
          if (c != '}') {
            isValid = false;
          }
          break;
        }
      }
      if (i < myBufferEnd && myBuffer.charAt(i) == '}') {
        i++;
      }
      return myAllowNonEscapesAfterSlash && !isValid ? start + 1 : i;
    }

    int digitsCount = 0;
    boolean isValid = true;
    while (digitsCount < 4) {
      // Reaching the buffer end before four digits returns start + 1 in lenient mode and the end
      // position otherwise.
      if (i == myBufferEnd) return myAllowNonEscapesAfterSlash ? start + 1 : i;
      final char c = myBuffer.charAt(i);
      if (c == '\n' || c == myQuoteChar) {
        return myAllowNonEscapesAfterSlash && !isValid ? start + 1 : i;
      }

      if (StringUtil.isHexDigit(c)) {
        digitsCount++;
      }
      else isValid = false;
      i++;
    }
    return myAllowNonEscapesAfterSlash && !isValid ? start + 1 : i;
  }
}
