/*
 * Turns each character of the buffer into one token of the type TOKENS maps it to, or into
 * BAD_CHARACTER for a character not in the table. reset sets the buffer, the range and the state.
 * advance steps one character at a time and returns null at the end of the range. yybegin and
 * yystate only store and report the state they are given.
 */
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.io.Reader;
import java.util.Map;

/**
 * A scanner for the tests, in place of the generated dialect scanners: every character is one token, by the table below.
 */
public class CharTokenLexer extends _JavaScriptLexer {
  static final Map<Character, IElementType> TOKENS = Map.ofEntries(
    Map.entry('s', JSTokenTypes.STRING_LITERAL_PART),
    Map.entry('t', JSTokenTypes.STRING_TEMPLATE_PART),
    Map.entry('x', JSTokenTypes.XML_TAG_CONTENT),
    Map.entry('h', JSTokenTypes.HEREDOC_BODY),
    Map.entry('i', JSTokenTypes.IDENTIFIER),
    Map.entry(' ', JSTokenTypes.WHITE_SPACE),
    Map.entry('<', JSTokenTypes.LT),
    Map.entry('>', JSTokenTypes.GT),
    Map.entry('(', JSTokenTypes.LPAR),
    Map.entry(')', JSTokenTypes.RPAR),
    Map.entry('{', JSTokenTypes.LBRACE),
    Map.entry('}', JSTokenTypes.RBRACE),
    Map.entry('[', JSTokenTypes.LBRACKET),
    Map.entry(':', JSTokenTypes.COLON),
    Map.entry(',', JSTokenTypes.COMMA),
    Map.entry('=', JSTokenTypes.EQ),
    Map.entry('?', JSTokenTypes.QUEST),
    Map.entry('/', JSTokenTypes.DIV),
    Map.entry('+', JSTokenTypes.PLUS),
    Map.entry('e', JSTokenTypes.EXTENDS_KEYWORD),
    Map.entry('c', JSTokenTypes.CONST_KEYWORD),
    Map.entry('a', JSTokenTypes.EQGT),
    Map.entry('#', JSTokenTypes.END_OF_LINE_COMMENT),
    Map.entry('E', JSTokenTypes.XML_END_TAG_START));

  /**
   * Starts empty so that a lexer built through the Reader constructor, which never calls reset,
   * yields no tokens: myEnd stays 0 and advance returns null at once.
   */
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;
  /**
   * Set by clearState and not cleared by reset, so a test can check whether clearState was called.
   */
  boolean cleared;

  public CharTokenLexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(TokenSet.EMPTY, false);
  }

  public CharTokenLexer(CharSequence text) {
    super(TokenSet.EMPTY, false);
    reset(text, 0, text.length(), 0);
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

  /**
   * Moves the start to the previous end and makes a one-character token. For example, on "i(" from
   * 0 it returns IDENTIFIER for [0, 1), then LPAR for [1, 2), then null.
   */
  @Override
  public IElementType advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) return null;
    myTokenEnd = myTokenStart + 1;
    return TOKENS.getOrDefault(myBuffer.charAt(myTokenStart), JSTokenTypes.BAD_CHARACTER);
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myTokenStart = myTokenEnd = start;
    myEnd = end;
    myState = initialState;
  }

  @Override
  public void clearState() {
    cleared = true;
  }

  @Override
  public boolean isRestartableState() {
    return true;
  }

  @Override
  public int getNonRestartableInitialState() {
    return 0;
  }
}
