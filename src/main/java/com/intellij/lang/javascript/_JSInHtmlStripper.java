package com.intellij.lang.javascript;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * Scanner of the text of a script embedded in HTML: the HTML comment markers that may wrap the whole script (after
 * leading and before trailing white space) are comment tokens of their own, everything else is script text
 * (XML_JS_TEXT) for the JavaScript lexer.
 */
public final class _JSInHtmlStripper implements FlexLexer {
  private static final String COMMENT_START = "<!--";
  private static final String COMMENT_END = "-->";

  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;
  /** Where the opening marker starts and ends, and where the closing one starts; -1 where the script has none. */
  private int myOpenStart = -1;
  private int myOpenEnd = -1;
  private int myCloseStart = -1;

  @Override
  public void yybegin(int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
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
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myEnd = end;
    myTokenStart = start;
    myTokenEnd = start;
    myState = initialState;
    int first = start;
    while (first < end && Character.isWhitespace(buf.charAt(first))) first++;
    int last = end;
    while (last > first && Character.isWhitespace(buf.charAt(last - 1))) last--;
    myOpenStart = myOpenEnd = myCloseStart = -1;
    if (startsWith(first, COMMENT_START)) {
      myOpenStart = first;
      myOpenEnd = first + COMMENT_START.length();
    }
    if (last - COMMENT_END.length() >= Math.max(first, myOpenEnd) && startsWith(last - COMMENT_END.length(), COMMENT_END)) {
      myCloseStart = last - COMMENT_END.length();
    }
  }

  @Override
  public IElementType advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) return null;
    if (myTokenStart == myOpenStart) {
      myTokenEnd = myOpenEnd;
      return JSTokenTypes.XML_STYLE_COMMENT;
    }
    if (myTokenStart == myCloseStart) {
      myTokenEnd = myCloseStart + COMMENT_END.length();
      return JSTokenTypes.XML_STYLE_COMMENT;
    }
    // script text runs up to the next marker, or to the end
    int next = myEnd;
    if (myOpenStart > myTokenStart) next = myOpenStart;
    else if (myCloseStart > myTokenStart) next = myCloseStart;
    myTokenEnd = next;
    return JSTokenTypes.XML_JS_TEXT;
  }

  private boolean startsWith(int position, @NotNull String prefix) {
    if (position < 0 || position + prefix.length() > myEnd) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (myBuffer.charAt(position + i) != prefix.charAt(i)) return false;
    }
    return true;
  }
}
