package com.intellij.lang.javascript;

import com.intellij.lang.javascript.parsing.JSTagOrGenericParser;
import com.intellij.lang.javascript.parsing.JSTagOrGenericUtil;
import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common base of the dialect scanners (_JSXLexer, _TSLexer, ...) that DialectOptionHolder finds by name and JSFlexAdapter
 * drives. The dialects differ in their keywords and in whether '#name' is a private name.
 * <p>
 * Besides its lexical state the scanner keeps an inner state: the nesting of template literals, of JSX tags, their
 * content and their "{...}" parts, with the braces open in each, and the last significant token, which decides whether
 * '/' starts a regular expression and '&lt;' a tag. State 0 may be restarted from only while nothing is open and the last
 * significant token lets '/' start a regular expression.
 * <p>
 * In the JSX dialects a '&lt;' where an expression may start, followed by a name or '&gt;', opens a tag scanned into
 * XML tokens, unless (in the dialects with generics) JSTagOrGenericParser reads generic parameters after it.
 * E4X literals are not scanned into XML tokens: there '&lt;' and '&gt;' stay operators.
 */
public abstract class _JavaScriptLexer implements FlexLexer {
  /**
   * The state reported inside a template literal or a JSX tag, or where a '/' would divide, where lexing can't restart.
   */
  private static final int IN_TEMPLATE = 1;

  /**
   * Kinds of the open nestings: a template literal (depth -1 in its text, else the braces open in its substitution),
   * a start tag and an end tag up to their '&gt;' (depth: the quote of an open attribute value, or 0), the content
   * between a start tag and its end tag, an embedded "{...}" of a tag (depth: the braces open in it) and the type
   * arguments after a tag name (depth: the '&lt;' open).
   */
  private static final int TEMPLATE = 0;
  private static final int START_TAG = 1;
  private static final int END_TAG = 2;
  private static final int TAG_CONTENT = 3;
  private static final int XML_EXPRESSION = 4;
  private static final int TAG_TYPE_ARGUMENTS = 5;

  private static final class Frame {
    final int kind;
    int depth;

    Frame(int kind, int depth) {
      this.kind = kind;
      this.depth = depth;
    }
  }

  private static final String[] PUNCTUATORS = {
    ">>>=", "...", "===", "!==", "**=", "<<=", ">>=", ">>>", "&&=", "||=", "??=",
    "=>", "==", "!=", "<=", ">=", "&&", "||", "??", "?.", "++", "--", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=",
    "<<", ">>", "**", "::",
    "{", "}", "(", ")", "[", "]", ";", ",", "<", ">", "+", "-", "*", "/", "%", "&", "|", "^", "!", "~", "?", ":", "=", ".", "@"
  };
  private static final Map<String, IElementType> PUNCTUATOR_TYPES = new HashMap<>();

  static {
    String[] names = {
      "GTGTGTEQ", "DOT_DOT_DOT", "EQEQEQ", "NEQEQ", "MULTMULTEQ", "LTLTEQ", "GTGTEQ", "GTGTGT", "ANDANDEQ", "OROREQ", "QUEST_QUEST_EQ",
      "EQGT", "EQEQ", "NE", "LE", "GE", "ANDAND", "OROR", "QUEST_QUEST", "ELVIS", "PLUSPLUS", "MINUSMINUS", "PLUSEQ", "MINUSEQ",
      "MULTEQ", "DIVEQ", "PERCEQ", "ANDEQ", "OREQ", "XOREQ",
      "LTLT", "GTGT", "MULTMULT", "COLON_COLON",
      "LBRACE", "RBRACE", "LPAR", "RPAR", "LBRACKET", "RBRACKET", "SEMICOLON", "COMMA", "LT", "GT", "PLUS", "MINUS", "MULT", "DIV",
      "PERC", "AND", "OR", "XOR", "EXCL", "TILDE", "QUEST", "COLON", "EQ", "DOT", "AT"
    };
    for (int i = 0; i < PUNCTUATORS.length; i++) {
      try {
        PUNCTUATOR_TYPES.put(PUNCTUATORS[i], (IElementType)JSTokenTypes.class.getField(names[i]).get(null));
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Tokens after which '/' is a division, not the start of a regular expression.
   */
  private static final TokenSet DIVISION_AFTER = TokenSet.create(
    JSTokenTypes.IDENTIFIER, JSTokenTypes.PRIVATE_IDENTIFIER, JSTokenTypes.NUMERIC_LITERAL, JSTokenTypes.STRING_LITERAL,
    JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL, JSTokenTypes.REGEXP_LITERAL, JSTokenTypes.BACKQUOTE, JSTokenTypes.RPAR,
    JSTokenTypes.RBRACKET, JSTokenTypes.PLUSPLUS, JSTokenTypes.MINUSMINUS, JSTokenTypes.THIS_KEYWORD, JSTokenTypes.SUPER_KEYWORD,
    JSTokenTypes.TRUE_KEYWORD, JSTokenTypes.FALSE_KEYWORD, JSTokenTypes.NULL_KEYWORD, JSTokenTypes.UNDEFINED_KEYWORD,
    JSTokenTypes.XML_TAG_END, JSTokenTypes.XML_EMPTY_TAG_END);

  /**
   * Keywords that, unlike the other word tokens, are followed by an expression: '/' after them starts a regular expression.
   */
  private static final TokenSet EXPRESSION_KEYWORDS = TokenSet.create(
    JSTokenTypes.RETURN_KEYWORD, JSTokenTypes.TYPEOF_KEYWORD, JSTokenTypes.CASE_KEYWORD, JSTokenTypes.DO_KEYWORD,
    JSTokenTypes.ELSE_KEYWORD, JSTokenTypes.IN_KEYWORD, JSTokenTypes.INSTANCEOF_KEYWORD, JSTokenTypes.NEW_KEYWORD,
    JSTokenTypes.DELETE_KEYWORD, JSTokenTypes.VOID_KEYWORD, JSTokenTypes.THROW_KEYWORD, JSTokenTypes.YIELD_KEYWORD,
    JSTokenTypes.AWAIT_KEYWORD, JSTokenTypes.OF_KEYWORD);

  /**
   * The keyword tokens of JavaScript (ES6 and later): reserved words, strict-mode words and contextual words ("as" of
   * import and export specifiers among them).
   */
  protected static final TokenSet JS_KEYWORDS =
    TokenSet.orSet(JSKeywordSets.JS_RESERVED_WORDS, JSKeywordSets.JS_STRICT_KEYWORDS, JSKeywordSets.SpecialWordsHolder.JS_SPECIAL_WORDS,
                   JSKeywordSets.SpecialWordsHolder.ES6_SPECIAL_WORDS, TokenSet.create(JSTokenTypes.AS_KEYWORD));
  protected static final TokenSet TS_KEYWORDS =
    TokenSet.orSet(JS_KEYWORDS, JSKeywordSets.SpecialWordsHolder.TYPESCRIPT_ONLY_SPECIAL_WORDS, TokenSet.create(JSTokenTypes.OVERRIDE_KEYWORD));
  protected static final TokenSet FLOW_KEYWORDS =
    TokenSet.orSet(JS_KEYWORDS, JSKeywordSets.SpecialWordsHolder.FLOW_SPECIAL_WORDS,
                   TokenSet.create(JSTokenTypes.TYPE_KEYWORD, JSTokenTypes.DECLARE_KEYWORD));
  protected static final TokenSet AS_KEYWORDS =
    TokenSet.orSet(JSKeywordSets.AS_KEYWORDS, JSKeywordSets.SpecialWordsHolder.AS_SPECIAL_WORDS, JSKeywordSets.SpecialWordsHolder.JS_SPECIAL_WORDS);

  private final Map<String, IElementType> myKeywords;
  private final boolean myPrivateNames;
  private final boolean myXmlTags;
  private final boolean myGenerics;

  private CharSequence myBuffer = "";
  private int myBufferEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;

  /**
   * One entry per open template literal, tag, tag content or embedded expression, innermost last.
   */
  private final List<Frame> myFrames = new ArrayList<>();
  private IElementType myLastSignificant;

  /**
   * @param keywords     the words that are keyword tokens in the dialect
   * @param privateNames whether '#name' is one private-name token
   */
  protected _JavaScriptLexer(@NotNull TokenSet keywords, boolean privateNames) {
    this(keywords, privateNames, false, false);
  }

  /**
   * @param xmlTags  whether '&lt;' may open a JSX tag
   * @param generics whether a '&lt;' where a tag may open can also start generic parameters
   */
  protected _JavaScriptLexer(@NotNull TokenSet keywords, boolean privateNames, boolean xmlTags, boolean generics) {
    myKeywords = new HashMap<>();
    for (IElementType type : keywords.getTypes()) {
      if (type instanceof JSKeywordElementType) {
        myKeywords.put(((JSKeywordElementType)type).getKeyword(), type);
      }
    }
    myPrivateNames = privateNames;
    myXmlTags = xmlTags;
    myGenerics = generics;
  }

  /**
   * A scanner of the same words that opens no tags: the look-ahead after a '&lt;'.
   */
  private _JavaScriptLexer(@NotNull _JavaScriptLexer original) {
    myKeywords = original.myKeywords;
    myPrivateNames = original.myPrivateNames;
    myXmlTags = false;
    myGenerics = false;
  }

  /**
   * Forgets the inner state kept from a previous text.
   */
  public void clearState() {
    myFrames.clear();
    myLastSignificant = null;
  }

  /**
   * @return whether lexing may restart at the current position with the initial state
   */
  public boolean isRestartableState() {
    return myFrames.isEmpty();
  }

  /**
   * @return the state to report instead of 0 when the current position is no restart point
   */
  public int getNonRestartableInitialState() {
    return IN_TEMPLATE;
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
    myTokenStart = myTokenEnd = start;
    myBufferEnd = end;
    myState = initialState;
  }

  @Override
  public @Nullable IElementType advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myBufferEnd) return null;
    IElementType type = scan();
    if (!JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(type)) {
      myLastSignificant = type;
    }
    myState = myFrames.isEmpty() && regexpAllowed() ? 0 : IN_TEMPLATE;
    return type;
  }

  private char at(int offset) {
    return offset < myBufferEnd ? myBuffer.charAt(offset) : '\0';
  }

  private @Nullable Frame top() {
    return myFrames.isEmpty() ? null : myFrames.get(myFrames.size() - 1);
  }

  private @NotNull IElementType scan() {
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    Frame top = top();
    if (top != null && top.kind == TEMPLATE && top.depth < 0) {
      return scanTemplateText(i);
    }
    if (top != null && top.kind == TAG_CONTENT) {
      return scanTagContent(i);
    }
    if (top != null && (top.kind == START_TAG || top.kind == END_TAG) && top.depth != 0) {
      return scanAttributeValue(i, top);
    }
    if (isWhiteSpace(c)) {
      while (i < myBufferEnd && isWhiteSpace(myBuffer.charAt(i))) i++;
      myTokenEnd = i;
      return JSTokenTypes.WHITE_SPACE;
    }
    if (top != null && (top.kind == START_TAG || top.kind == END_TAG)) {
      IElementType type = scanInTag(i, top);
      if (type != null) return type;
    }
    if (top != null && top.kind == TAG_TYPE_ARGUMENTS && (c == '<' || c == '>')) {
      // single angles, so that "<A<B>>" closes its lists one by one
      myTokenEnd = i + 1;
      if (c == '<') {
        top.depth++;
        return JSTokenTypes.LT;
      }
      if (--top.depth == 0) myFrames.remove(myFrames.size() - 1);
      return JSTokenTypes.GT;
    }
    if (c == '/' && at(i + 1) == '/') {
      while (i < myBufferEnd && !isLineBreak(myBuffer.charAt(i))) i++;
      myTokenEnd = i;
      return JSTokenTypes.END_OF_LINE_COMMENT;
    }
    if (c == '/' && at(i + 1) == '*') {
      boolean doc = at(i + 2) == '*' && at(i + 3) != '/';
      int close = indexOf("*/", i + 2);
      myTokenEnd = close < 0 ? myBufferEnd : close + 2;
      return doc ? JSTokenTypes.DOC_COMMENT : JSTokenTypes.C_STYLE_COMMENT;
    }
    if (c == '`') {
      myFrames.add(new Frame(TEMPLATE, -1));
      myTokenEnd = i + 1;
      return JSTokenTypes.BACKQUOTE;
    }
    if (c == '\'' || c == '"') {
      return scanString(i, c);
    }
    if (isDigit(c) || c == '.' && isDigit(at(i + 1))) {
      return scanNumber(i);
    }
    if (isIdentifierStart(c) || c == '\\' && at(i + 1) == 'u') {
      int end = identifierEnd(i);
      if (end > i) {
        myTokenEnd = end;
        IElementType keyword = myKeywords.get(myBuffer.subSequence(i, end).toString());
        return keyword != null ? keyword : JSTokenTypes.IDENTIFIER;
      }
    }
    if (c == '#') {
      int end = identifierEnd(i + 1);
      if (myPrivateNames && end > i + 1) {
        myTokenEnd = end;
        return JSTokenTypes.PRIVATE_IDENTIFIER;
      }
      myTokenEnd = i + 1;
      return JSTokenTypes.SHARP;
    }
    if (c == '/' && regexpAllowed()) {
      int end = regexpEnd(i);
      if (end > 0) {
        myTokenEnd = end;
        return JSTokenTypes.REGEXP_LITERAL;
      }
    }
    if (c == '<' && tagStartsAt(i)) {
      myFrames.add(new Frame(START_TAG, 0));
      myTokenEnd = i + 1;
      return JSTokenTypes.XML_START_TAG_START;
    }
    // the "|}" of an exact object type closes the brace its "{|" opened
    boolean exactObjectEnd = c == '|' && at(i + 1) == '}' && hasFlowTypeTokens();
    if (top != null && top.kind == TEMPLATE) {
      if (c == '{') {
        top.depth++;
      }
      else if (exactObjectEnd && top.depth > 1) {
        top.depth--;
      }
      else if (c == '}' && top.depth > 0) {
        // the brace that closes the substitution goes back to the template's text
        top.depth = top.depth == 1 ? -1 : top.depth - 1;
      }
    }
    else if (top != null && top.kind == XML_EXPRESSION) {
      if (c == '{') {
        top.depth++;
      }
      else if (exactObjectEnd && top.depth > 0) {
        top.depth--;
      }
      else if (c == '}') {
        if (top.depth == 0) {
          // the brace that closes the embedded expression goes back to the tag or its content
          myFrames.remove(myFrames.size() - 1);
          myTokenEnd = i + 1;
          return JSTokenTypes.XML_RBRACE;
        }
        top.depth--;
      }
    }
    return scanPunctuator(i);
  }

  /**
   * Whether the '&lt;' at offset opens a JSX tag: it stands where an expression may start, a name or '&gt;' (a fragment)
   * follows, and, in the dialects with generics, JSTagOrGenericParser reads no generic parameters after it.
   */
  private boolean tagStartsAt(int offset) {
    if (!myXmlTags || !regexpAllowed()) return false;
    char next = at(offset + 1);
    if (next != '>' && !isIdentifierStart(next)) return false;
    if (!myGenerics || next == '>') return true;
    _JavaScriptLexer lookahead = new _JavaScriptLexer(this) {
    };
    lookahead.reset(myBuffer, offset + 1, myBufferEnd, 0);
    return !JSTagOrGenericParser.parse_root_(null, new JSTagOrGenericUtil.State(lookahead), 0);
  }

  /**
   * Inside a start or end tag: its names, '=', attribute value delimiters, embedded "{", type arguments after the tag
   * name and its end; null for the other tokens, scanned as code.
   */
  private @Nullable IElementType scanInTag(int start, @NotNull Frame tag) {
    char c = myBuffer.charAt(start);
    if (c == '>' || c == '/' && at(start + 1) == '>' && tag.kind == START_TAG) {
      myFrames.remove(myFrames.size() - 1);
      if (c == '/') {
        myTokenEnd = start + 2;
        return JSTokenTypes.XML_EMPTY_TAG_END;
      }
      if (tag.kind == START_TAG) myFrames.add(new Frame(TAG_CONTENT, 0));
      myTokenEnd = start + 1;
      return JSTokenTypes.XML_TAG_END;
    }
    if (c == '{') {
      myFrames.add(new Frame(XML_EXPRESSION, 0));
      myTokenEnd = start + 1;
      return JSTokenTypes.XML_LBRACE;
    }
    if (c == '=') {
      myTokenEnd = start + 1;
      return JSTokenTypes.XML_ATTR_EQUAL;
    }
    if (c == '"' || c == '\'') {
      tag.depth = c;
      myTokenEnd = start + 1;
      return JSTokenTypes.XML_ATTR_VALUE_START;
    }
    if (c == '<' && myGenerics && myLastSignificant == JSTokenTypes.XML_TAG_NAME) {
      myFrames.add(new Frame(TAG_TYPE_ARGUMENTS, 1));
      myTokenEnd = start + 1;
      return JSTokenTypes.LT;
    }
    if (isIdentifierStart(c)) {
      boolean tagName = myLastSignificant == JSTokenTypes.XML_START_TAG_START || myLastSignificant == JSTokenTypes.XML_END_TAG_START;
      int i = start + 1;
      while (i < myBufferEnd) {
        char ch = myBuffer.charAt(i);
        if (!isIdentifierPart(ch) && ch != '-' && ch != ':' && !(tagName && ch == '.')) break;
        i++;
      }
      myTokenEnd = i;
      return tagName ? JSTokenTypes.XML_TAG_NAME : JSTokenTypes.XML_NAME;
    }
    return null;
  }

  /**
   * An attribute value after its opening quote: the text up to the closing quote, then the quote.
   */
  private @NotNull IElementType scanAttributeValue(int start, @NotNull Frame tag) {
    if (myBuffer.charAt(start) == tag.depth) {
      tag.depth = 0;
      myTokenEnd = start + 1;
      return JSTokenTypes.XML_ATTR_VALUE_END;
    }
    int i = start;
    while (i < myBufferEnd && myBuffer.charAt(i) != tag.depth) i++;
    myTokenEnd = i;
    return JSTokenTypes.XML_ATTR_VALUE;
  }

  /**
   * Between a start tag and its end tag: text, entity references, nested tags, embedded "{" and the end tag's "&lt;/".
   */
  private @NotNull IElementType scanTagContent(int start) {
    char c = myBuffer.charAt(start);
    if (c == '{') {
      myFrames.add(new Frame(XML_EXPRESSION, 0));
      myTokenEnd = start + 1;
      return JSTokenTypes.XML_LBRACE;
    }
    if (c == '<' && at(start + 1) == '/') {
      myFrames.set(myFrames.size() - 1, new Frame(END_TAG, 0));
      myTokenEnd = start + 2;
      return JSTokenTypes.XML_END_TAG_START;
    }
    if (c == '<') {
      myFrames.add(new Frame(START_TAG, 0));
      myTokenEnd = start + 1;
      return JSTokenTypes.XML_START_TAG_START;
    }
    if (entityRefEnd(start) > 0) {
      myTokenEnd = entityRefEnd(start);
      return JSTokenTypes.XML_ENTITY_REF;
    }
    int i = start + 1;
    while (i < myBufferEnd && myBuffer.charAt(i) != '<' && myBuffer.charAt(i) != '{' && entityRefEnd(i) < 0) i++;
    myTokenEnd = i;
    return JSTokenTypes.XML_TAG_CONTENT;
  }

  /**
   * @return the end of the entity reference ("&amp;amp;", "&amp;#123;", "&amp;#x7B;") at offset, or -1 when none is there
   */
  private int entityRefEnd(int offset) {
    if (at(offset) != '&') return -1;
    int i = offset + 1;
    if (at(i) == '#') i++;
    int nameStart = i;
    while (i < myBufferEnd && Character.isLetterOrDigit(myBuffer.charAt(i))) i++;
    return i > nameStart && at(i) == ';' ? i + 1 : -1;
  }

  /**
   * Text of a template literal up to the closing backquote or a substitution ("${").
   */
  private @NotNull IElementType scanTemplateText(int start) {
    char c = myBuffer.charAt(start);
    if (c == '`') {
      myFrames.remove(myFrames.size() - 1);
      myTokenEnd = start + 1;
      return JSTokenTypes.BACKQUOTE;
    }
    if (c == '$' && at(start + 1) == '{') {
      // a substitution opens: its '{' and what follows are scanned as code
      myFrames.get(myFrames.size() - 1).depth = 0;
      myTokenEnd = start + 1;
      return JSTokenTypes.DOLLAR;
    }
    int i = start;
    while (i < myBufferEnd) {
      char ch = myBuffer.charAt(i);
      if (ch == '`' || ch == '$' && at(i + 1) == '{') break;
      i += ch == '\\' && i + 1 < myBufferEnd ? 2 : 1;
    }
    myTokenEnd = i;
    return JSTokenTypes.STRING_TEMPLATE_PART;
  }

  /**
   * Whether Flow's type tokens are made: "{|" and "|}", the braces of exact object types, are tokens of their own, and
   * ">>" and ">>>" stay single '&gt;' tokens, so that nested type arguments close one by one (the expression parser
   * joins adjacent '&gt;' into a shift operator).
   */
  protected boolean hasFlowTypeTokens() {
    return false;
  }

  /**
   * Whether ">>" and ">>>" stay single '&gt;' tokens, as in Flow: in the dialects whose expression parser joins them.
   */
  protected boolean splitsShiftOperators() {
    return hasFlowTypeTokens();
  }

  private @NotNull IElementType scanPunctuator(int start) {
    if (hasFlowTypeTokens() && (startsWith(start, "{|") || startsWith(start, "|}"))) {
      myTokenEnd = start + 2;
      return myBuffer.charAt(start) == '{' ? JSTokenTypes.LBRACE_OR : JSTokenTypes.OR_RBRACE;
    }
    for (String punctuator : PUNCTUATORS) {
      if (startsWith(start, punctuator)) {
        if (splitsShiftOperators() && (punctuator.equals(">>") || punctuator.equals(">>>"))) continue;
        // "?." followed by a digit is '?' and a number
        if (punctuator.equals("?.") && isDigit(at(start + 2))) continue;
        myTokenEnd = start + punctuator.length();
        return PUNCTUATOR_TYPES.get(punctuator);
      }
    }
    myTokenEnd = start + 1;
    return JSTokenTypes.BAD_CHARACTER;
  }

  private @NotNull IElementType scanString(int start, char quote) {
    int i = start + 1;
    while (i < myBufferEnd) {
      char c = myBuffer.charAt(i);
      if (c == quote) {
        i++;
        break;
      }
      if (c == '\\' && i + 1 < myBufferEnd) {
        i += myBuffer.charAt(i + 1) == '\r' && at(i + 2) == '\n' ? 3 : 2;
        continue;
      }
      // an unterminated literal ends with its line
      if (isLineBreak(c)) break;
      i++;
    }
    myTokenEnd = i;
    return quote == '"' ? JSTokenTypes.STRING_LITERAL : JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL;
  }

  private @NotNull IElementType scanNumber(int start) {
    int i = start;
    char next = Character.toLowerCase(at(i + 1));
    if (myBuffer.charAt(i) == '0' && (next == 'x' || next == 'o' || next == 'b')) {
      i += 2;
      while (i < myBufferEnd && (Character.digit(myBuffer.charAt(i), 16) >= 0 || myBuffer.charAt(i) == '_')) i++;
    }
    else {
      while (i < myBufferEnd && (isDigit(myBuffer.charAt(i)) || myBuffer.charAt(i) == '_')) i++;
      if (at(i) == '.' && at(i + 1) != '.') {
        i++;
        while (i < myBufferEnd && (isDigit(myBuffer.charAt(i)) || myBuffer.charAt(i) == '_')) i++;
      }
      char e = at(i);
      if ((e == 'e' || e == 'E') && (isDigit(at(i + 1)) || (at(i + 1) == '+' || at(i + 1) == '-') && isDigit(at(i + 2)))) {
        i += 2;
        while (i < myBufferEnd && isDigit(myBuffer.charAt(i))) i++;
      }
    }
    if (at(i) == 'n') i++;
    myTokenEnd = i;
    return JSTokenTypes.NUMERIC_LITERAL;
  }

  private boolean regexpAllowed() {
    if (myLastSignificant == null) return true;
    if (DIVISION_AFTER.contains(myLastSignificant)) return false;
    if (myLastSignificant instanceof JSKeywordElementType) return EXPRESSION_KEYWORDS.contains(myLastSignificant);
    return true;
  }

  /**
   * @return the end of the regular expression literal starting at start (flags included), or -1 when the line ends
   * before its closing slash
   */
  private int regexpEnd(int start) {
    int i = start + 1;
    boolean inClass = false;
    if (at(i) == '*' || at(i) == '/') return -1;
    while (i < myBufferEnd) {
      char c = myBuffer.charAt(i);
      if (isLineBreak(c)) return -1;
      if (c == '\\') {
        i += 2;
        continue;
      }
      if (c == '[') inClass = true;
      else if (c == ']') inClass = false;
      else if (c == '/' && !inClass) {
        i++;
        while (i < myBufferEnd && Character.isLetter(myBuffer.charAt(i))) i++;
        return i;
      }
      i++;
    }
    return -1;
  }

  /**
   * @return the end of the identifier starting at start, or start when none starts there
   */
  private int identifierEnd(int start) {
    int i = start;
    while (i < myBufferEnd) {
      char c = myBuffer.charAt(i);
      if (c == '\\' && at(i + 1) == 'u') {
        int end = unicodeEscapeEnd(i + 2);
        if (end < 0) break;
        i = end;
      }
      else if (i == start ? isIdentifierStart(c) : isIdentifierPart(c)) {
        i++;
      }
      else {
        break;
      }
    }
    return i;
  }

  private int unicodeEscapeEnd(int start) {
    if (at(start) == '{') {
      int close = indexOf("}", start);
      return close > start + 1 ? close + 1 : -1;
    }
    for (int i = start; i < start + 4; i++) {
      if (Character.digit(at(i), 16) < 0) return -1;
    }
    return start + 4;
  }

  private int indexOf(String what, int from) {
    for (int i = from; i + what.length() <= myBufferEnd; i++) {
      if (startsWith(i, what)) return i;
    }
    return -1;
  }

  private boolean startsWith(int offset, String prefix) {
    if (offset + prefix.length() > myBufferEnd) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (myBuffer.charAt(offset + i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  private static boolean isLineBreak(char c) {
    return c == '\n' || c == '\r' || c == '\u2028' || c == '\u2029';
  }

  private static boolean isWhiteSpace(char c) {
    return c == ' ' || c == '\t' || c == '\f' || c == '\u000B' || c == '\u00A0' || c == '\uFEFF' || isLineBreak(c) ||
           Character.getType(c) == Character.SPACE_SEPARATOR;
  }

  private static boolean isIdentifierStart(char c) {
    return c == '$' || c == '_' || Character.isLetter(c) || Character.getType(c) == Character.LETTER_NUMBER;
  }

  private static boolean isIdentifierPart(char c) {
    return isIdentifierStart(c) || Character.isDigit(c) || c == '\u200C' || c == '\u200D' ||
           Character.getType(c) == Character.NON_SPACING_MARK || Character.getType(c) == Character.COMBINING_SPACING_MARK ||
           Character.getType(c) == Character.CONNECTOR_PUNCTUATION;
  }
}
