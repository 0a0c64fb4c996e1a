// Stand-in for the JSP plug-in's JspLexer2: the lexer of JSP text. A directive ("<%@ ... %>"), scriptlet, declaration
// or expression is one token of its BaseJspElementType; comments are one token; tags give XML tokens (names, "=",
// quoted values, tag ends) and the text between them is XML_DATA_CHARACTERS.
package com.intellij.psi.impl.source.parsing.jsp;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.jsp.BaseJspElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * Each call lexes one token from where the last one ended and stores its type, end and next state
 * through token; start sets the range and state and lexes the first token. The state marks plain
 * text, a tag name, the inside of a tag, or a quoted value. JSP and comment tokens keep whatever
 * state they met.
 */
public class JspLexer2 extends LexerBase {
  private static final int CONTENT = 0;
  private static final int TAG_NAME = 1;
  private static final int IN_TAG = 2;
  private static final int VALUE = 3;

  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;
  private char myQuote;
  private IElementType myTokenType;

  /** The languages and the two lexing options of the real lexer change nothing here. */
  public JspLexer2(@NotNull Set<String> languages, boolean firstOption, boolean secondOption) {
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    myState = initialState;
    advance();
  }

  @Override
  public int getState() {
    return myState;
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
    return myEnd;
  }

  @Override
  public void advance() {
    int i = myTokenStart = myTokenEnd;
    if (i >= myEnd) {
      myTokenType = null;
      return;
    }
    char c = myBuffer.charAt(i);
    if (myState == VALUE) {
      if (c == myQuote) {
        token(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, i + 1, IN_TAG);
      }
      else {
        while (i < myEnd && myBuffer.charAt(i) != myQuote) i++;
        token(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, i, VALUE);
      }
    }
    else if (startsWith(i, "<%--")) {
      token(XmlTokenType.XML_COMMENT_CHARACTERS, after(i + 4, "--%>"), myState);
    }
    else if (startsWith(i, "<%")) {
      IElementType type = startsWith(i, "<%@") ? BaseJspElementType.JSP_DIRECTIVE
                          : startsWith(i, "<%!") ? BaseJspElementType.JSP_DECLARATION
                          : startsWith(i, "<%=") ? BaseJspElementType.JSP_EXPRESSION
                          : BaseJspElementType.JSP_SCRIPTLET;
      token(type, after(i + 2, "%>"), myState);
    }
    else if (myState == CONTENT) {
      if (startsWith(i, "<!--")) {
        token(XmlTokenType.XML_COMMENT_CHARACTERS, after(i + 4, "-->"), CONTENT);
      }
      else if (startsWith(i, "</")) {
        token(XmlTokenType.XML_END_TAG_START, i + 2, TAG_NAME);
      }
      else if (c == '<' && i + 1 < myEnd && isNameChar(myBuffer.charAt(i + 1))) {
        token(XmlTokenType.XML_START_TAG_START, i + 1, TAG_NAME);
      }
      else {
        i++;
        while (i < myEnd && myBuffer.charAt(i) != '<') i++;
        token(XmlTokenType.XML_DATA_CHARACTERS, i, CONTENT);
      }
    }
    else if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      token(XmlTokenType.XML_WHITE_SPACE, i, myState);
    }
    else if (isNameChar(c)) {
      while (i < myEnd && isNameChar(myBuffer.charAt(i))) i++;
      token(XmlTokenType.XML_NAME, i, IN_TAG);
    }
    else if (c == '=') {
      token(XmlTokenType.XML_EQ, i + 1, IN_TAG);
    }
    else if (c == '"' || c == '\'') {
      myQuote = c;
      token(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, i + 1, VALUE);
    }
    else if (startsWith(i, "/>")) {
      token(XmlTokenType.XML_EMPTY_ELEMENT_END, i + 2, CONTENT);
    }
    else if (c == '>') {
      token(XmlTokenType.XML_TAG_END, i + 1, CONTENT);
    }
    else {
      token(XmlTokenType.XML_BAD_CHARACTER, i + 1, myState);
    }
  }

  private void token(@NotNull IElementType type, int end, int state) {
    myTokenType = type;
    myTokenEnd = end;
    myState = state;
  }

  private boolean startsWith(int offset, @NotNull String prefix) {
    if (offset + prefix.length() > myEnd) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (myBuffer.charAt(offset + i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  /** The offset after the next [end] from [offset], or the end of the text. */
  private int after(int offset, @NotNull String end) {
    for (int i = offset; i < myEnd; i++) {
      if (startsWith(i, end)) return i + end.length();
    }
    return myEnd;
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':';
  }
}
