// Stand-in for the JSON plug-in's JsonLexer: splits JSON text into punctuation, strings, numbers, keywords, comments and white space.
package com.intellij.json;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.lexer.LexerBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myTokenType;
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
    if (myTokenStart >= myEnd) {
      myTokenType = null;
      return;
    }
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      finish(i, TokenType.WHITE_SPACE);
    }
    else if (c == '"' || c == '\'') {
      i++;
      while (i < myEnd && myBuffer.charAt(i) != c && myBuffer.charAt(i) != '\n') {
        if (myBuffer.charAt(i) == '\\') i++;
        i++;
      }
      // Both quote kinds come out as DOUBLE_QUOTED_STRING here, whereas the JSON plug-in's lexer
      // gives a single-quoted string the SINGLE_QUOTED_STRING type.
      finish(Math.min(i + 1, myEnd), JsonElementTypes.DOUBLE_QUOTED_STRING);
    }
    else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '/') {
      while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
      finish(i, JsonElementTypes.LINE_COMMENT);
    }
    else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '*') {
      int close = myBuffer.subSequence(i + 2, myEnd).toString().indexOf("*/");
      finish(close < 0 ? myEnd : i + 2 + close + 2, JsonElementTypes.BLOCK_COMMENT);
    }
    else if (c == '-' || Character.isDigit(c)) {
      i++;
      while (i < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(i)) || "+-.".indexOf(myBuffer.charAt(i)) >= 0)) i++;
      finish(i, JsonElementTypes.NUMBER);
    }
    else if (Character.isLetter(c)) {
      while (i < myEnd && Character.isLetterOrDigit(myBuffer.charAt(i))) i++;
      String word = myBuffer.subSequence(myTokenStart, i).toString();
      finish(i, switch (word) {
        case "true" -> JsonElementTypes.TRUE;
        case "false" -> JsonElementTypes.FALSE;
        case "null" -> JsonElementTypes.NULL;
        // Any other bare word is a bad character here, while the JSON plug-in's lexer reads it as
        // an IDENTIFIER.
        default -> TokenType.BAD_CHARACTER;
      });
    }
    else {
      finish(i + 1, switch (c) {
        case '{' -> JsonElementTypes.L_CURLY;
        case '}' -> JsonElementTypes.R_CURLY;
        case '[' -> JsonElementTypes.L_BRACKET;
        case ']' -> JsonElementTypes.R_BRACKET;
        case ':' -> JsonElementTypes.COLON;
        case ',' -> JsonElementTypes.COMMA;
        default -> TokenType.BAD_CHARACTER;
      });
    }
  }

  private void finish(int end, IElementType type) {
    myTokenEnd = end;
    myTokenType = type;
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
