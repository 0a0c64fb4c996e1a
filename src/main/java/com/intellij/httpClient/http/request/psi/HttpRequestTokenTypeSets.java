/*
 * Shared token sets that group lexer element types treated alike: line comments, the double braces
 * around variables, and the tokens that can appear in a dynamic variable call.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.tree.TokenSet;

import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.*;

/**
 * Groups of .http tokens that are treated alike.
 */
public interface HttpRequestTokenTypeSets {
  TokenSet COMMENTS = TokenSet.create(LINE_COMMENT);

  TokenSet VARIABLE_BRACES = TokenSet.create(LBRACES, RBRACES);

  TokenSet DYNAMIC_VARIABLE_PARTS = TokenSet.create(DYNAMIC_SIGN, IDENTIFIER, LPAREN, RPAREN, COMMA, INTEGER, FLOAT, STRING);
}
