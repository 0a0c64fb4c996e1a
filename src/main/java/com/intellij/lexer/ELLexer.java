/*
 * Lexes one token per advance(), starting at the end of the previous token and choosing a branch
 * from its first character. The order is whitespace runs, ${ or #{ markers, identifiers looked up
 * in KEYWORDS, numbers, quoted strings, escaped-quoted strings, and then operators from the
 * parallel OPERATORS and OPERATOR_TYPES arrays. Any other character becomes a one-character
 * BAD_CHARACTER. start() records the range and lexes the first token at once. Nothing but offsets
 * is kept between tokens, so getState is always 0.
 */
package com.intellij.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.jsp.el.ELTokenType;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Lexer for EL text such as "${a.b + 1}" or "#{bean.list[0]}": start and end markers, identifiers, keywords, operators,
 * number and string literals. Operators are matched longest first, so "+=", "->" and ">=" come out as one token each.
 */
public class ELLexer extends LexerBase {
  /**
   * Word operators map to the same types as their symbols, e.g. "eq" and "==" both give
   * JSP_EL_EQEQ.
   */
  @NonNls private static final Map<String, IElementType> KEYWORDS = new HashMap<>();
  /**
   * The scan returns the first entry that matches, which is why two-character operators come
   * first: with "=" listed before "==", "a == b" would give two EQ tokens.
   */
  @NonNls private static final String[] OPERATORS = {
    "+=", "->", "==", "!=", "<=", ">=", "&&", "||",
    "{", "}", "(", ")", "[", "]", ".", ",", ":", ";", "?", "=", "+", "-", "*", "/", "%", "<", ">", "!"
  };
  /**
   * Entry k is the type of OPERATORS[k], so the two arrays must keep the same length and order.
   */
  private static final IElementType[] OPERATOR_TYPES = {
    ELTokenType.JSP_EL_PLUS_EQ, ELTokenType.JSP_EL_ARROW,
    ELTokenType.JSP_EL_EQEQ, ELTokenType.JSP_EL_NE, ELTokenType.JSP_EL_LE, ELTokenType.JSP_EL_GE, ELTokenType.JSP_EL_AND,
    ELTokenType.JSP_EL_OR, ELTokenType.JSP_EL_LBRACE, ELTokenType.JSP_EL_RBRACE, ELTokenType.JSP_EL_LPARENTH,
    ELTokenType.JSP_EL_RPARENTH, ELTokenType.JSP_EL_LBRACKET, ELTokenType.JSP_EL_RBRACKET, ELTokenType.JSP_EL_DOT,
    ELTokenType.JSP_EL_COMMA, ELTokenType.JSP_EL_COLON, ELTokenType.JSP_EL_SEMICOLON, ELTokenType.JSP_EL_QUEST,
    ELTokenType.JSP_EL_EQ, ELTokenType.JSP_EL_PLUS, ELTokenType.JSP_EL_MINUS, ELTokenType.JSP_EL_MULT, ELTokenType.JSP_EL_DIV,
    ELTokenType.JSP_EL_MOD, ELTokenType.JSP_EL_LT, ELTokenType.JSP_EL_GT, ELTokenType.JSP_EL_NOT
  };

  static {
    // Keywords match only whole identifiers, so "notice" stays an identifier while "not" becomes
    // JSP_EL_NOT.
    KEYWORDS.put("true", ELTokenType.JSP_EL_TRUE);
    KEYWORDS.put("false", ELTokenType.JSP_EL_FALSE);
    KEYWORDS.put("null", ELTokenType.JSP_EL_NULL);
    KEYWORDS.put("empty", ELTokenType.JSP_EL_EMPTY);
    KEYWORDS.put("instanceof", ELTokenType.JSP_EL_INSTANCEOF);
    KEYWORDS.put("not", ELTokenType.JSP_EL_NOT);
    KEYWORDS.put("and", ELTokenType.JSP_EL_AND);
    KEYWORDS.put("or", ELTokenType.JSP_EL_OR);
    KEYWORDS.put("div", ELTokenType.JSP_EL_DIV);
    KEYWORDS.put("mod", ELTokenType.JSP_EL_MOD);
    KEYWORDS.put("eq", ELTokenType.JSP_EL_EQEQ);
    KEYWORDS.put("ne", ELTokenType.JSP_EL_NE);
    KEYWORDS.put("lt", ELTokenType.JSP_EL_LT);
    KEYWORDS.put("gt", ELTokenType.JSP_EL_GT);
    KEYWORDS.put("le", ELTokenType.JSP_EL_LE);
    KEYWORDS.put("ge", ELTokenType.JSP_EL_GE);
  }

  /**
   * Starts as "" so getBufferSequence never returns null before start().
   */
  private CharSequence myBuffer = "";
  private int myBufferEnd;
  private int myTokenStart;
  /**
   * Also the scan position: each advance() begins its token here.
   */
  private int myTokenEnd;
  private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    // Setting the end to startOffset makes the advance() below begin at startOffset; initialState
    // is ignored because there is only one state.
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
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
    // A null token type marks the end of the range for Lexer callers.
    if (myTokenStart >= myBufferEnd) {
      myTokenType = null;
      return;
    }
    char c = myBuffer.charAt(myTokenStart);
    int i = myTokenStart;
    if (Character.isWhitespace(c)) {
      while (i < myBufferEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      locate(TokenType.WHITE_SPACE, i);
    }
    else if ((c == '$' || c == '#') && i + 1 < myBufferEnd && myBuffer.charAt(i + 1) == '{') {
      // Both markers take two characters. '$' is a Java identifier start, so "$x" without '{'
      // lexes as an identifier below, while a lone '#' ends as BAD_CHARACTER.
      locate(c == '$' ? ELTokenType.JSP_EL_START : ELTokenType.JSF_EL_START, i + 2);
    }
    else if (Character.isJavaIdentifierStart(c)) {
      while (i < myBufferEnd && Character.isJavaIdentifierPart(myBuffer.charAt(i))) i++;
      IElementType keyword = KEYWORDS.get(myBuffer.subSequence(myTokenStart, i).toString());
      locate(keyword != null ? keyword : ELTokenType.JSP_EL_IDENTIFIER, i);
    }
    else if (Character.isDigit(c) || c == '.' && i + 1 < myBufferEnd && Character.isDigit(myBuffer.charAt(i + 1))) {
      // A leading '.' starts a number only when a digit follows, so ".5" is a float while in "a.b"
      // the '.' stays DOT.
      lexNumber();
    }
    else if (c == '\'' || c == '"') {
      // The body starts after the opening quote; a string with no closing quote runs to the buffer
      // end.
      locate(ELTokenType.JSP_EL_STRING_LITERAL, skipString(i + 1, c, false));
    }
    else if (c == '\\' && i + 1 < myBufferEnd && (myBuffer.charAt(i + 1) == '"' || myBuffer.charAt(i + 1) == '\'')) {
      // a string in escaped quotes, as EL inside an attribute value quoted with the same quote
      locate(ELTokenType.JSP_EL_ESCAPED_STRING_LITERAL, skipString(i + 2, myBuffer.charAt(i + 1), true));
    }
    else {
      for (int k = 0; k < OPERATORS.length; k++) {
        String operator = OPERATORS[k];
        if (i + operator.length() <= myBufferEnd && operator.contentEquals(myBuffer.subSequence(i, i + operator.length()))) {
          locate(OPERATOR_TYPES[k], i + operator.length());
          return;
        }
      }
      // A bad token is always one character long, so every advance() moves forward.
      locate(TokenType.BAD_CHARACTER, i + 1);
    }
  }

  private void locate(IElementType type, int end) {
    myTokenType = type;
    myTokenEnd = end;
  }

  private void lexNumber() {
    int i = skipDigits(myTokenStart);
    boolean floating = false;
    // The '.' joins the number unless an identifier start follows: "1.5" and a trailing "1." are
    // floats, but "1.a" gives INTEGER 1, then DOT, then an identifier.
    if (i < myBufferEnd && myBuffer.charAt(i) == '.' && (i + 1 >= myBufferEnd || !Character.isJavaIdentifierStart(myBuffer.charAt(i + 1)))) {
      floating = true;
      i = skipDigits(i + 1);
    }
    // An exponent counts only with a digit after the optional sign: "2e10" and "2e-3" are floats,
    // but in "2e" the number ends before 'e', which then starts an identifier.
    if (i < myBufferEnd && (myBuffer.charAt(i) == 'e' || myBuffer.charAt(i) == 'E')) {
      int exponent = i + 1;
      if (exponent < myBufferEnd && (myBuffer.charAt(exponent) == '+' || myBuffer.charAt(exponent) == '-')) exponent++;
      if (exponent < myBufferEnd && Character.isDigit(myBuffer.charAt(exponent))) {
        floating = true;
        i = skipDigits(exponent);
      }
    }
    locate(floating ? ELTokenType.JSP_EL_FLOATING_POINT_LITERAL : ELTokenType.JSP_EL_INTEGER_LITERAL, i);
  }

  private int skipDigits(int i) {
    while (i < myBufferEnd && Character.isDigit(myBuffer.charAt(i))) i++;
    return i;
  }

  /**
   * Returns the end of a string whose body starts at i: after the closing quote (preceded by a backslash when escaped),
   * or the buffer end when the string is not closed. A backslash escapes the character after it.
   */
  private int skipString(int i, char quote, boolean escaped) {
    while (i < myBufferEnd) {
      char c = myBuffer.charAt(i);
      if (c == '\\') {
        if (escaped && i + 1 < myBufferEnd && myBuffer.charAt(i + 1) == quote) return i + 2;
        // Skipping the pair keeps "a\"b" going past the escaped quote. A backslash as the last
        // character sends i past the end, which stops the loop and yields myBufferEnd.
        i += 2;
      }
      else if (c == quote && !escaped) {
        return i + 1;
      }
      else {
        i++;
      }
    }
    return myBufferEnd;
  }

  @NotNull
  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }
}
