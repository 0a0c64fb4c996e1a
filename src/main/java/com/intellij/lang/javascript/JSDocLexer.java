package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits the text of a doc comment into JSDoc tokens: the opening and closing delimiters, white space, the asterisks
 * that start its lines, block tag names, and after a tag the type in braces and the namepath where the tag allows them;
 * all other words are comment data. The state keeps whether the lexer stands at a line start and what may follow the
 * last tag, so the lexer restarts anywhere.
 */
public class JSDocLexer extends LexerBase {
  /** Plain description text: no tag part is expected. */
  private static final int DESCRIPTION = 0;
  /** After a tag that allows a namepath: a type in braces or the namepath may follow. */
  private static final int TYPE_OR_NAMEPATH = 1;
  /** After a tag that allows a type but no namepath. */
  private static final int TYPE_ONLY = 2;
  /** After the namepath of a tag that allows its type after the namepath. */
  private static final int TYPE_AFTER_NAMEPATH = 3;
  /** After the type of a tag that allows a namepath. */
  private static final int NAMEPATH_ONLY = 4;

  private CharSequence myBuffer = "";
  private int myBufferStart;
  private int myBufferEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private @Nullable IElementType myTokenType;
  private boolean myLineStart;
  private int myPhase;
  private int myTokenState;

  /**
   * @param forHighlighting whether the tokens go to a highlighter rather than to the parser; both get the same tokens
   */
  public JSDocLexer(boolean forHighlighting) {
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferStart = startOffset;
    myBufferEnd = endOffset;
    myTokenEnd = startOffset;
    myLineStart = (initialState & 1) != 0;
    myPhase = initialState >> 1;
    advance();
  }

  @Override
  public int getState() {
    return myTokenState;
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
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    myTokenState = (myPhase << 1) | (myLineStart ? 1 : 0);
    int position = myTokenStart;
    if (position >= myBufferEnd) {
      myTokenType = null;
      return;
    }
    char c = myBuffer.charAt(position);
    if (position == myBufferStart && startsWith(position, "/**")) {
      myTokenEnd = position + 3;
      myTokenType = JSDocTokenTypes.DOC_COMMENT_START;
      myLineStart = false;
    }
    else if (isCommentEnd(position)) {
      myTokenEnd = myBufferEnd;
      myTokenType = JSDocTokenTypes.DOC_COMMENT_END;
    }
    else if (Character.isWhitespace(c)) {
      int end = position;
      while (end < myBufferEnd && Character.isWhitespace(myBuffer.charAt(end))) {
        if (myBuffer.charAt(end) == '\n') myLineStart = true;
        end++;
      }
      myTokenEnd = end;
      myTokenType = JSDocTokenTypes.DOC_WHITESPACE;
    }
    else if (myLineStart && c == '*') {
      int end = position;
      while (end < myBufferEnd && myBuffer.charAt(end) == '*' && !isCommentEnd(end)) end++;
      myTokenEnd = end;
      myTokenType = JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK;
      myLineStart = false;
    }
    else {
      myLineStart = false;
      lexWord(position, c);
    }
  }

  private void lexWord(int position, char c) {
    if (c == '@' && position + 1 < myBufferEnd && Character.isLetter(myBuffer.charAt(position + 1)) && isWordStart(position)) {
      int end = position + 1;
      while (end < myBufferEnd && (Character.isLetterOrDigit(myBuffer.charAt(end)) || myBuffer.charAt(end) == '-' ||
                                   myBuffer.charAt(end) == '_')) {
        end++;
      }
      String name = myBuffer.subSequence(position + 1, end).toString();
      myTokenEnd = end;
      myTokenType = JSDocTokenTypes.DOC_TAG_NAME;
      myPhase = JSDocBlockTags.isNamepathAllowed(name) ? TYPE_OR_NAMEPATH : JSDocBlockTags.isTypeAllowed(name) ? TYPE_ONLY : DESCRIPTION;
    }
    else if (c == '{' && (myPhase == TYPE_OR_NAMEPATH || myPhase == TYPE_ONLY || myPhase == TYPE_AFTER_NAMEPATH)) {
      myTokenEnd = closingEnd(position, '{', '}');
      myTokenType = JSDocTokenTypes.DOC_TAG_TYPE;
      myPhase = myPhase == TYPE_OR_NAMEPATH ? NAMEPATH_ONLY : DESCRIPTION;
    }
    else if (c != '{' && (myPhase == TYPE_OR_NAMEPATH || myPhase == NAMEPATH_ONLY)) {
      myTokenEnd = c == '[' ? closingEnd(position, '[', ']') : dataEnd(position);
      myTokenType = JSDocTokenTypes.DOC_TAG_NAMEPATH;
      myPhase = myPhase == TYPE_OR_NAMEPATH && JSDocBlockTags.isTypeAllowedAfterNamepath(tagNameBefore(position))
                ? TYPE_AFTER_NAMEPATH : DESCRIPTION;
    }
    else {
      myTokenEnd = dataEnd(position);
      myTokenType = JSDocTokenTypes.DOC_COMMENT_DATA;
      myPhase = DESCRIPTION;
    }
  }

  /** The name of the tag that the namepath at the position follows (the last tag name before it), without its at sign. */
  private @NotNull String tagNameBefore(int position) {
    int at = position - 1;
    while (at >= 0 && !(myBuffer.charAt(at) == '@' && (at == 0 || isWordStart(at)))) at--;
    if (at < 0) return "";
    int end = at + 1;
    while (end < position && !Character.isWhitespace(myBuffer.charAt(end)) && myBuffer.charAt(end) != '{') end++;
    return myBuffer.subSequence(at + 1, end).toString();
  }

  /** The end of a bracketed part that opens at the position (nested brackets counted): after its closing bracket, else before the comment's end. */
  private int closingEnd(int position, char open, char close) {
    int depth = 0;
    for (int i = position; i < myBufferEnd && !isCommentEnd(i); i++) {
      char c = myBuffer.charAt(i);
      if (c == open) depth++;
      else if (c == close && --depth == 0) return i + 1;
    }
    return dataEnd(position);
  }

  /** The end of the word at the position: the next white space or the comment's end. */
  private int dataEnd(int position) {
    int end = position + 1;
    while (end < myBufferEnd && !Character.isWhitespace(myBuffer.charAt(end)) && !isCommentEnd(end)) end++;
    return end;
  }

  private boolean isWordStart(int position) {
    if (position == myBufferStart) return true;
    char before = myBuffer.charAt(position - 1);
    return Character.isWhitespace(before) || before == '*';
  }

  /** Whether the closing delimiter of the comment starts at the position. */
  private boolean isCommentEnd(int position) {
    return position + 2 == myBufferEnd && position >= myBufferStart + 2 && startsWith(position, "*/");
  }

  private boolean startsWith(int position, @NotNull String prefix) {
    if (position + prefix.length() > myBufferEnd) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (myBuffer.charAt(position + i) != prefix.charAt(i)) return false;
    }
    return true;
  }
}
