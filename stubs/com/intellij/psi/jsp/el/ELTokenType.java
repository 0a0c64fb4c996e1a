// Stand-in for the JSP plug-in's EL token types: the tokens of EL text and the sets the EL PSI reads.
package com.intellij.psi.jsp.el;

import com.intellij.psi.jsp.ELElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface ELTokenType {
  IElementType JSP_EL_CONTENT = new ELElementType("JSP_EL_CONTENT");
  IElementType JSP_EL_START = new ELElementType("JSP_EL_START");
  IElementType JSF_EL_START = new ELElementType("JSF_EL_START");
  IElementType JSP_EL_RBRACE = new ELElementType("JSP_EL_RBRACE");
  IElementType JSP_EL_LBRACE = new ELElementType("JSP_EL_LBRACE");
  IElementType JSP_EL_IDENTIFIER = new ELElementType("JSP_EL_IDENTIFIER");
  IElementType JSP_EL_INTEGER_LITERAL = new ELElementType("JSP_EL_INTEGER_LITERAL");
  IElementType JSP_EL_FLOATING_POINT_LITERAL = new ELElementType("JSP_EL_FLOATING_POINT_LITERAL");
  IElementType JSP_EL_STRING_LITERAL = new ELElementType("JSP_EL_STRING_LITERAL");
  IElementType JSP_EL_ESCAPED_STRING_LITERAL = new ELElementType("JSP_EL_ESCAPED_STRING_LITERAL");
  IElementType JSP_EL_TRUE = new ELElementType("JSP_EL_TRUE");
  IElementType JSP_EL_FALSE = new ELElementType("JSP_EL_FALSE");
  IElementType JSP_EL_NULL = new ELElementType("JSP_EL_NULL");
  IElementType JSP_EL_EMPTY = new ELElementType("JSP_EL_EMPTY");
  IElementType JSP_EL_INSTANCEOF = new ELElementType("JSP_EL_INSTANCEOF");
  IElementType JSP_EL_DOT = new ELElementType("JSP_EL_DOT");
  IElementType JSP_EL_COMMA = new ELElementType("JSP_EL_COMMA");
  IElementType JSP_EL_COLON = new ELElementType("JSP_EL_COLON");
  IElementType JSP_EL_SEMICOLON = new ELElementType("JSP_EL_SEMICOLON");
  IElementType JSP_EL_QUEST = new ELElementType("JSP_EL_QUEST");
  IElementType JSP_EL_ARROW = new ELElementType("JSP_EL_ARROW");
  IElementType JSP_EL_EQ = new ELElementType("JSP_EL_EQ");
  IElementType JSP_EL_LPARENTH = new ELElementType("JSP_EL_LPARENTH");
  IElementType JSP_EL_RPARENTH = new ELElementType("JSP_EL_RPARENTH");
  IElementType JSP_EL_LBRACKET = new ELElementType("JSP_EL_LBRACKET");
  IElementType JSP_EL_RBRACKET = new ELElementType("JSP_EL_RBRACKET");
  IElementType JSP_EL_PLUS = new ELElementType("JSP_EL_PLUS");
  IElementType JSP_EL_MINUS = new ELElementType("JSP_EL_MINUS");
  IElementType JSP_EL_MULT = new ELElementType("JSP_EL_MULT");
  IElementType JSP_EL_DIV = new ELElementType("JSP_EL_DIV");
  IElementType JSP_EL_MOD = new ELElementType("JSP_EL_MOD");
  IElementType JSP_EL_PLUS_EQ = new ELElementType("JSP_EL_PLUS_EQ");
  IElementType JSP_EL_EQEQ = new ELElementType("JSP_EL_EQEQ");
  IElementType JSP_EL_NE = new ELElementType("JSP_EL_NE");
  IElementType JSP_EL_LT = new ELElementType("JSP_EL_LT");
  IElementType JSP_EL_GT = new ELElementType("JSP_EL_GT");
  IElementType JSP_EL_LE = new ELElementType("JSP_EL_LE");
  IElementType JSP_EL_GE = new ELElementType("JSP_EL_GE");
  IElementType JSP_EL_AND = new ELElementType("JSP_EL_AND");
  IElementType JSP_EL_OR = new ELElementType("JSP_EL_OR");
  IElementType JSP_EL_NOT = new ELElementType("JSP_EL_NOT");

  TokenSet JSP_EL_BINARY_OPERATIONS = TokenSet.create(JSP_EL_PLUS, JSP_EL_MINUS, JSP_EL_MULT, JSP_EL_DIV, JSP_EL_MOD, JSP_EL_PLUS_EQ,
                                                    JSP_EL_EQEQ, JSP_EL_NE, JSP_EL_LT, JSP_EL_GT, JSP_EL_LE, JSP_EL_GE, JSP_EL_AND, JSP_EL_OR);
  TokenSet JSP_EL_UNARY_OPERATIONS = TokenSet.create(JSP_EL_MINUS, JSP_EL_NOT, JSP_EL_EMPTY);
}
