/*
 * Splits JSPX text into highlighting tokens. An XML lexer with EL support does most of the work,
 * and a Java lexer takes over for the bodies of scriptlet, declaration and expression elements and
 * for Java embedded in attribute values. advance drives a small state machine whose base state
 * sits in the low three bits of myState, with the XML lexer's own state packed into the higher
 * bits so start can resume it. The getters call locateToken, which reads the current token from
 * whichever lexer is active and caches it until advance clears myTokenType. start logs an error if
 * asked to resume in the Java state.
 */
package com.intellij.lexer;

import com.intellij.lang.jsp.JspWithOtherWorldIntegrationService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.jsp.JspTokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JspxHighlightingLexer extends LexerBase {
  private static final Logger LOG = Logger.getInstance("#com.intellij.lexer.JspxHighlightingLexer");

  /**
   * Base states, values 0 to 5. TAG_START follows a start-tag opener, TAG_FOUND follows a
   * scripting tag name, JAVA_LEXER_STARTED lasts while the Java lexer supplies tokens, and the two
   * ATTR_EMBEDDMENT states report the opener and closer of an in-attribute Java token.
   */
  private static final int TAG_FOUND_STATE = 1;
  private static final int JAVA_LEXER_STARTED_STATE = 3;
  private static final int TAG_START_STATE = 2;
  private static final int ATTR_EMBEDDMENT_START_STATE = 4;
  private static final int ATTR_EMBEDDMENT_END_STATE = 5;
  private static final int INITIAL_STATE = 0;

  /**
   * The XML lexer walks the whole buffer, and the Java lexer is only ever started on subranges of
   * that same buffer.
   */
  private final Lexer myXmlLexer = new XHtmlHighlightingLexerWithEL(JspxLexer.createElAwareXmlLexer(true));
  private final Lexer myJavaLexer = JspWithOtherWorldIntegrationService.getInstance().createJavaLexer();

  /**
   * Cached current token; a null myTokenType marks the cache as stale so locateToken recomputes
   * it.
   */
  private int myTokenStart = 0;
  private int myTokenEnd = 0;
  private IElementType myTokenType = null;
  private int myState = 0;

  @NonNls private static final String TOKEN_SCRIPTLET = "scriptlet";
  @NonNls private static final String TOKEN_DECLARATION = "declaration";
  @NonNls private static final String TOKEN_EXPRESSION = "expression";

  /**
   * The mask keeps bits 0 to 2 for the base state, and the XML lexer state is shifted left by
   * three above them, e.g. XML state 5 with base state 2 packs to 5 << 3 | 2 = 42.
   */
  private static final int BASE_STATE_MASK = 7;
  private static final int XML_LEXER_STATE_SHIFT = 3;
  /**
   * A JSPX_JAVA_IN_ATTR token has a 2-char opener and a 1-char closer: for a token spanning 10..20
   * the opener is 10..12, Java lexes 12..19 and the closer is 19..20.
   */
  private static final int JAVA_IN_ATTR_PREFIX_LEN = 2;
  private static final int JAVA_IN_ATTR_SUFFIX_LEN = 1;

  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState){
    myState = initialState;

    if (checkState(JAVA_LEXER_STARTED_STATE)){
      LOG.error("This type of lexer could not be restarted in Java context");
    }

    // The XML lexer resumes from the upper bits, e.g. 42 >> 3 = 5.
    myXmlLexer.start(buffer, startOffset, endOffset, myState >> XML_LEXER_STATE_SHIFT);
    myTokenType = null;
  }

  @NotNull
  public CharSequence getBufferSequence(){
    final CharSequence sequence = myXmlLexer.getBufferSequence();

    return sequence;
  }

  public int getState(){
    // locateToken refreshes the upper bits with the XML lexer's current state before the value is
    // returned (except in the Java state).
    locateToken();
    return myState;
  }

  public IElementType getTokenType(){
    locateToken();
    return myTokenType;
  }

  public int getTokenStart(){
    locateToken();
    return myTokenStart;
  }

  public int getTokenEnd(){
    locateToken();
    return myTokenEnd;
  }

  public void advance(){
    boolean advanceXmlLexer = true;
    // While in the Java state only the Java lexer moves; the XML lexer stays parked on the token
    // that ended the Java range.
    if (checkState(JAVA_LEXER_STARTED_STATE)){
      myJavaLexer.advance();
    }
    else{
      IElementType tt = myXmlLexer.getTokenType();
      if (tt == XmlTokenType.XML_TAG_NAME && checkState(TAG_START_STATE)){
        String token = TreeUtil.getTokenText(myXmlLexer);
        // Strips a namespace prefix, so "jsp:scriptlet" becomes "scriptlet"; a colon at position 0
        // or at the end keeps the whole text. A non-scripting name leaves TAG_START in place until
        // the next non-whitespace token.
        int index = token.indexOf(':');

        if (index > 0 && index < token.length() - 1){
          token = token.substring(index + 1);
        }
        if (TOKEN_SCRIPTLET.equals(token) ||
            TOKEN_DECLARATION.equals(token) ||
            TOKEN_EXPRESSION.equals(token)){

          setState(TAG_FOUND_STATE);
        }
      }
      else if (tt == XmlTokenType.XML_TAG_END && checkState(TAG_FOUND_STATE)){
        setState(JAVA_LEXER_STARTED_STATE);
        // Java starts right after the scripting tag's closing token, and the XML lexer is scanned
        // ahead to the next start or end tag opener or to buffer end. It is left there so that
        // opener is reported once Java runs out.
        final int javaStart = myXmlLexer.getTokenEnd();

        for(;;){
          if (myXmlLexer.getTokenType() == null) break;
          myXmlLexer.advance();
          final IElementType advanceTokenType = myXmlLexer.getTokenType();
          if (advanceTokenType == XmlTokenType.XML_END_TAG_START ||
              advanceTokenType == XmlTokenType.XML_START_TAG_START) break;
        }

        final int javaEnd = myXmlLexer.getTokenStart();
        myJavaLexer.start(myXmlLexer.getBufferSequence(), javaStart, javaEnd);
      }
      else if (tt == XmlTokenType.XML_START_TAG_START && checkState(INITIAL_STATE)) {
        setState(TAG_START_STATE);
      }
      else if (tt != XmlTokenType.XML_WHITE_SPACE && checkState(TAG_START_STATE)) {
        setState(INITIAL_STATE);
      }
      else if ( // reinit scripting lexer if tag end found
        ( tt == XmlTokenType.XML_START_TAG_START ||
          tt == XmlTokenType.XML_EMPTY_ELEMENT_END ||
          tt == XmlTokenType.XML_END_TAG_START ) &&
        checkState(TAG_FOUND_STATE)
      ) {
        setState(INITIAL_STATE);
      }
      else if (tt == JspTokenType.JSPX_JAVA_IN_ATTR && checkState(ATTR_EMBEDDMENT_START_STATE)) {
        // The opener has already been reported, so only the inside is lexed as Java. The XML lexer
        // is not advanced and stays on the attribute token, which is needed later for the closer.
        setState(JAVA_LEXER_STARTED_STATE);
        myJavaLexer.start(
          myXmlLexer.getBufferSequence(),
          myXmlLexer.getTokenStart() + JAVA_IN_ATTR_PREFIX_LEN, 
          myXmlLexer.getTokenEnd() - JAVA_IN_ATTR_SUFFIX_LEN
        );
      }
      else if (tt == JspTokenType.JSPX_JAVA_IN_ATTR && checkState(ATTR_EMBEDDMENT_END_STATE)){
        // The closer has been reported, so the XML lexer may now move past the attribute token.
        setState(INITIAL_STATE);
      }
    }

    // Skipped right after switching to Java, otherwise the XML lexer would move off the token
    // whose range Java is lexing.
    if (!checkState(JAVA_LEXER_STARTED_STATE) && advanceXmlLexer) {
      myXmlLexer.advance();
    }
    myTokenType = null;
    locateToken();

    // A freshly reached in-attribute Java token is reported first as its 2-char opener rather than
    // as a whole.
    if (myTokenType == JspTokenType.JSPX_JAVA_IN_ATTR && checkState(INITIAL_STATE)){
      setState(ATTR_EMBEDDMENT_START_STATE);
      myTokenType = null;
      locateToken();
    }
  }

  /**
   * Fills the cache from the Java lexer, the opener or closer slice of the XML token, or the XML
   * token itself, depending on the base state.
   */
  private void locateToken(){
    if (myTokenType != null) return;

    if (checkState(JAVA_LEXER_STARTED_STATE)){
      myTokenType = myJavaLexer.getTokenType();
      if (myTokenType != null){
        // Java whitespace is reported as JSP whitespace.
        if (myTokenType == TokenType.WHITE_SPACE) {
          myTokenType = JspTokenType.JSP_WHITE_SPACE;
        }
        myTokenStart = myJavaLexer.getTokenStart();
        myTokenEnd = myJavaLexer.getTokenEnd();
      }
      else{
        // Java has run out: if the XML lexer still sits on an in-attribute token, its closer comes
        // next; otherwise the XML token that ended the range is reported. The recursion goes at
        // most one level deep because the new state is not the Java state.
        setState(myXmlLexer.getTokenType() == JspTokenType.JSPX_JAVA_IN_ATTR ? ATTR_EMBEDDMENT_END_STATE: INITIAL_STATE);
        locateToken();
      }
    }
    else if (checkState(ATTR_EMBEDDMENT_START_STATE)){
      myTokenStart = myXmlLexer.getTokenStart();
      myTokenEnd = myTokenStart + JAVA_IN_ATTR_PREFIX_LEN;
      myTokenType = JspTokenType.JSPX_JAVA_IN_ATTR_START;
      // The upper bits are refreshed with the XML state so getState can be used to restart here.
      myState = myState & BASE_STATE_MASK | myXmlLexer.getState() << XML_LEXER_STATE_SHIFT;
    }
    else if (checkState(ATTR_EMBEDDMENT_END_STATE)){
      myTokenEnd = myXmlLexer.getTokenEnd();
      myTokenStart = myTokenEnd - JAVA_IN_ATTR_SUFFIX_LEN;
      myTokenType = JspTokenType.JSPX_JAVA_IN_ATTR_END;
      myState = myState & BASE_STATE_MASK | myXmlLexer.getState() << XML_LEXER_STATE_SHIFT;
    }
    else {
      myTokenType = myXmlLexer.getTokenType();
      myTokenStart = myXmlLexer.getTokenStart();
      myTokenEnd = myXmlLexer.getTokenEnd();
      myState = myState & BASE_STATE_MASK | myXmlLexer.getState() << XML_LEXER_STATE_SHIFT;
    }
  }

  private void setState(int state){
    // Replaces only the base bits and keeps the packed XML state.
    myState = (myState & ~BASE_STATE_MASK) | state;
  }

  private boolean checkState(int flag){
    return (myState & BASE_STATE_MASK) == flag;
  }

  public int getBufferEnd(){
    return myXmlLexer.getBufferEnd();
  }
}
