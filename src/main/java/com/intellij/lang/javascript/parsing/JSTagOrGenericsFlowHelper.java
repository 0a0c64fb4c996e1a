/*
 * Answers true or false from a forward token scan that starts at the current position, advancing
 * the shared State and never rolling it back. The first token settles the simpler shapes.
 * Otherwise the scan walks to a balancing ')' and looks at what follows a '<'.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.JSTokenTypes.*;
import static com.intellij.lang.javascript.parsing.JSTagOrGenericUtil.startsWithDiv;

public final class JSTagOrGenericsFlowHelper {


  public static boolean parseFlowParameterList(JSTagOrGenericUtil.State state) {

    IElementType next = state.getCurrentToken();
    if (next == LBRACE || next == LBRACKET) {
      // '[' gives true at once; '{' needs its closing brace checked.
      return next == LBRACKET ? true : isFlowGenericObjectDestructuringLambda(state);
    }

    boolean wasIdentifier = false;
    if (next == IDENTIFIER) {
      wasIdentifier = true;
      next = skipCommentsAndWhitespaces(state);

      if (next == QUEST) next = skipCommentsAndWhitespaces(state);
    }

    // 'a:', 'a?:' and 'a,' give true, while a ':' or ',' with no identifier before it gives false.
    if (next == COLON || next == COMMA) return wasIdentifier;
    if (next == LPAR) return true;

    // The walk counts the '(' already open and answers false on '<' directly followed by '/'. It
    // stops when a ')' brings the count to zero or next is null.
    int balance = 1;
    boolean wasLt = next == LT;
    next = skipCommentsAndWhitespaces(state);

    if (wasLt && startsWithDiv(next)) return false;
    if (next != LT) {
      while (balance > 0 && next != null) {
        if (next == LPAR) ++balance;
        if (next == RPAR) --balance;

        wasLt = next == LT;
        next  = skipCommentsAndWhitespaces(state);

        if (wasLt && startsWithDiv(next)) return false;
      }
    }

    if (next != LT) return true;

    next = skipCommentsAndWhitespaces(state);
    return checkFlowToken(state, next);
  }

  /**
   * Answers false only for '{...})' followed by a token outside JSTokenTypes.ARROWS. An unclosed
   * brace, or anything other than ')' after it, gives true.
   */
  private static boolean isFlowGenericObjectDestructuringLambda(JSTagOrGenericUtil.State state) {
    IElementType next = skipCommentsAndWhitespaces(state);

    int balance = 1;
    while(next != null) {
      if (next == LBRACE) {
        ++balance;
      }
      if (next == RBRACE && --balance == 0) break;
      next = skipCommentsAndWhitespaces(state);
    }

    if (balance != 0) return true;

    next = skipCommentsAndWhitespaces(state);
    if (next != RPAR) return true;

    next = skipCommentsAndWhitespaces(state);
    return JSTokenTypes.ARROWS.contains(next);
  }

  private static boolean checkFlowToken(JSTagOrGenericUtil.State state, IElementType next) {
    // A non-identifier after '<' gives true unless it is a REGEXP_LITERAL. An identifier followed
    // by ',', 'extends' or '>' gives false.
    if (next != IDENTIFIER) return next != REGEXP_LITERAL;

    next = skipCommentsAndWhitespaces(state);
    return next != COMMA && next != EXTENDS_KEYWORD && next != GT;
  }

  private static @Nullable IElementType skipCommentsAndWhitespaces(JSTagOrGenericUtil.State state) {
    state.advanceLexer();
    return state.getCurrentToken();
  }
}
