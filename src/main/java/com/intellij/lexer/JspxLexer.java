/*
 * Builds an XML lexer from a hand-written Scanner wrapped in FlexAdapter, merged for highlighting
 * when asked. Scanner is a state machine. CONTENT lexes text, comments, tag starts and EL regions;
 * a tag start moves it to TAG_NAME and then IN_TAG for attributes. A quote enters one of two
 * quoted-value states until the matching quote returns it to IN_TAG, and '>' or "/>" returns it to
 * CONTENT. The state lives in myState, which FlexAdapter reads through yystate() and restores
 * through reset's initialState. EL regions take the token types given to setElTypes, or plain text
 * and value types until it is called.
 */
package com.intellij.lexer;

import com.intellij.psi.jsp.JspTokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;

import org.jetbrains.annotations.NotNull;

/**
 * Lexers of JSPX, the XML syntax of JSP pages.
 */
public final class JspxLexer {
  private JspxLexer() {
  }

  /**
   * An XML lexer that also gives the EL regions ("${...}", "#{...}") of text and attribute values, as tokens of the
   * types set on its scanner (see ELHostLexer; text until then), and request-time attribute values ("%= expr %") as
   * JSPX_JAVA_IN_ATTR. In highlighting mode runs of text are given as one token.
   */
  @NotNull
  public static Lexer createElAwareXmlLexer(boolean highlightMode) {
    FlexAdapter adapter = new FlexAdapter(new Scanner());
    // Consecutive tokens of the listed types are joined into one. With the default EL types an EL
    // region in text is itself XML_DATA_CHARACTERS, so it merges with the text around it.
    return highlightMode
           ? new MergingLexerAdapter(adapter, TokenSet.create(XmlTokenType.XML_DATA_CHARACTERS, XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN))
           : adapter;
  }

  /**
   * The XML scanner: text and tags with their attributes; comments are one token.
   */
  static final class Scanner implements FlexLexer, ELHostLexer {
    /**
     * These are also the yystate() values; the default branch of advance() makes any other value
     * behave like CONTENT.
     */
    private static final int CONTENT = 0;
    private static final int TAG_NAME = 1;
    private static final int IN_TAG = 2;
    private static final int DOUBLE_QUOTED_VALUE = 3;
    private static final int SINGLE_QUOTED_VALUE = 4;

    private CharSequence myBuffer = "";
    private int myEnd;
    private int myTokenStart;
    private int myTokenEnd;
    private int myState;
    /**
     * Until setElTypes is called, EL regions come out as ordinary text and attribute value tokens.
     */
    private IElementType myElType = XmlTokenType.XML_DATA_CHARACTERS;
    private IElementType myElTypeInAttributes = XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN;

    @Override
    public void setElTypes(IElementType elTokenType, IElementType elTokenTypeForAttributes) {
      myElType = elTokenType;
      myElTypeInAttributes = elTokenTypeForAttributes;
    }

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
      // Setting the end to start makes the first advance() begin there.
      myTokenEnd = start;
      myEnd = end;
      myState = initialState;
    }

    @Override
    public IElementType advance() {
      myTokenStart = myTokenEnd;
      int i = myTokenStart;
      // null marks the end of the range for FlexAdapter.
      if (i >= myEnd) return null;
      switch (myState) {
        case TAG_NAME:
          if (isNameChar(myBuffer.charAt(i))) {
            myState = IN_TAG;
            return token(XmlTokenType.XML_TAG_NAME, skipName(i));
          }
          // A '<' not followed by a name character, as in "< x", still moves to IN_TAG; the
          // recursive call lexes the same character there, so no empty token is produced.
          myState = IN_TAG;
          return advance();
        case IN_TAG:
          return inTag(i);
        case DOUBLE_QUOTED_VALUE:
        case SINGLE_QUOTED_VALUE:
          return inValue(i, myState == DOUBLE_QUOTED_VALUE ? '"' : '\'');
        default:
          return inContent(i);
      }
    }

    private IElementType inContent(int i) {
      // A comment with no "-->" runs to the end of the range.
      if (startsWith(i, "<!--")) {
        int close = indexOf(i + 4, "-->");
        return token(XmlTokenType.XML_COMMENT_CHARACTERS, close < 0 ? myEnd : close + 3);
      }
      // "</" is tested before a lone '<' so that end tags get XML_END_TAG_START.
      if (startsWith(i, "</")) {
        myState = TAG_NAME;
        return token(XmlTokenType.XML_END_TAG_START, i + 2);
      }
      if (myBuffer.charAt(i) == '<') {
        myState = TAG_NAME;
        return token(XmlTokenType.XML_START_TAG_START, i + 1);
      }
      if (isElStart(i)) return token(myElType, elEnd(i));
      if (Character.isWhitespace(myBuffer.charAt(i))) return token(XmlTokenType.XML_WHITE_SPACE, skipWhitespace(i));
      // Text runs stop at '<', an EL start or whitespace, so "ab ${x}" gives data "ab", then
      // whitespace, then the EL token.
      int end = i + 1;
      while (end < myEnd && myBuffer.charAt(end) != '<' && !isElStart(end) && !Character.isWhitespace(myBuffer.charAt(end))) end++;
      return token(XmlTokenType.XML_DATA_CHARACTERS, end);
    }

    private IElementType inTag(int i) {
      char c = myBuffer.charAt(i);
      if (Character.isWhitespace(c)) return token(XmlTokenType.XML_WHITE_SPACE, skipWhitespace(i));
      if (c == '>') {
        myState = CONTENT;
        return token(XmlTokenType.XML_TAG_END, i + 1);
      }
      if (startsWith(i, "/>")) {
        myState = CONTENT;
        return token(XmlTokenType.XML_EMPTY_ELEMENT_END, i + 2);
      }
      if (c == '=') return token(XmlTokenType.XML_EQ, i + 1);
      if (c == '"' || c == '\'') {
        myState = c == '"' ? DOUBLE_QUOTED_VALUE : SINGLE_QUOTED_VALUE;
        return token(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, i + 1);
      }
      if (c == '<') {
        // a tag that is not closed: the next one starts
        myState = CONTENT;
        return inContent(i);
      }
      if (isNameChar(c)) return token(XmlTokenType.XML_NAME, skipName(i));
      return token(XmlTokenType.XML_BAD_CHARACTER, i + 1);
    }

    private IElementType inValue(int i, char quote) {
      if (myBuffer.charAt(i) == quote) {
        myState = IN_TAG;
        return token(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, i + 1);
      }
      // A request-time value must start with %= here and end with a % placed directly before the
      // closing quote. In "%= x %" the token covers %= x % and the quote then ends the value.
      // Otherwise the scan falls through and the text is lexed as plain value or EL.
      if (startsWith(i, "%=")) {
        int close = i + 2;
        while (close < myEnd && myBuffer.charAt(close) != quote && !(myBuffer.charAt(close) == '%' && isQuoteAt(close + 1, quote))) close++;
        if (close < myEnd && myBuffer.charAt(close) == '%') return token(JspTokenType.JSPX_JAVA_IN_ATTR, close + 1);
      }
      // Taking the minimum keeps an EL token from running past the closing quote, even when its
      // braces are unbalanced, as in '${a'.
      if (isElStart(i)) return token(myElTypeInAttributes, Math.min(elEnd(i), valueEnd(i, quote)));
      int end = i + 1;
      while (end < myEnd && myBuffer.charAt(end) != quote && !isElStart(end)) end++;
      return token(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, end);
    }

    private boolean isQuoteAt(int i, char quote) {
      return i < myEnd && myBuffer.charAt(i) == quote;
    }

    private int valueEnd(int i, char quote) {
      while (i < myEnd && myBuffer.charAt(i) != quote) i++;
      return i;
    }

    private boolean isElStart(int i) {
      char c = myBuffer.charAt(i);
      return (c == '$' || c == '#') && i + 1 < myEnd && myBuffer.charAt(i + 1) == '{';
    }

    /**
     * The end of the EL region starting at i: after the '}' that closes it (braces inside nest, strings are skipped),
     * or the end of the text.
     */
    private int elEnd(int i) {
      // The '{' at i+1 raises depth to 1, and the '}' that brings it back to 0 closes the region:
      // "${a{b}}c" ends after the second '}'. A quote skips to its matching quote, stepping over
      // backslash pairs, so in "${'}'}" the quoted '}' does not close it.
      int depth = 0;
      for (int k = i + 1; k < myEnd; k++) {
        char c = myBuffer.charAt(k);
        if (c == '\'' || c == '"') {
          k++;
          while (k < myEnd && myBuffer.charAt(k) != c) k += myBuffer.charAt(k) == '\\' ? 2 : 1;
        }
        else if (c == '{') {
          depth++;
        }
        else if (c == '}' && --depth == 0) {
          return k + 1;
        }
      }
      return myEnd;
    }

    private IElementType token(IElementType type, int end) {
      // Clamps the end so that no token reaches past the range end.
      myTokenEnd = Math.min(end, myEnd);
      return type;
    }

    private boolean startsWith(int i, String text) {
      // Bounds-checked, so text that would run past myEnd never matches.
      return i + text.length() <= myEnd && text.contentEquals(myBuffer.subSequence(i, i + text.length()));
    }

    private int indexOf(int from, String text) {
      // Returns -1 when the text does not occur before myEnd.
      for (int k = from; k + text.length() <= myEnd; k++) {
        if (startsWith(k, text)) return k;
      }
      return -1;
    }

    private int skipWhitespace(int i) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      return i;
    }

    private int skipName(int i) {
      while (i < myEnd && isNameChar(myBuffer.charAt(i))) i++;
      return i;
    }

    private static boolean isNameChar(char c) {
      // Colons, dots and dashes count as name characters, so a prefixed name such as jsp:root
      // lexes as one token.
      return Character.isLetterOrDigit(c) || c == ':' || c == '_' || c == '-' || c == '.';
    }
  }
}
