/*
 * Matches a single token type. isPossibleLookahead requires the current token to be that type with
 * no line break after it, and both parse methods check it first, so neither consumes anything
 * otherwise. parseOptimistically takes the token as soon as it matches. parse takes it under a
 * marker and keeps it only if the caller's lookahead accepts the following position. found turns a
 * consumed token into result flags and is also used by JSOneOfModifiersStructure.
 */
package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;
import java.util.function.Predicate;

/**
 * One modifier token, taken only when no line break follows it.
 */
public class JSModifiersStructureLeaf implements JSModifiersStructure {
  private final IElementType myToken;

  public JSModifiersStructureLeaf(@NotNull IElementType token) {
    myToken = token;
  }

  @Override
  public @NotNull EnumSet<JSModifiersParseResult> parseOptimistically(PsiBuilder builder) {
    // An empty set means the builder was not advanced.
    if (!isPossibleLookahead(builder)) return EnumSet.noneOf(JSModifiersParseResult.class);
    builder.advanceLexer();
    return found(myToken);
  }

  @Override
  public @NotNull EnumSet<JSModifiersParseResult> parse(PsiBuilder builder, Predicate<? super PsiBuilder> isPossibleAfterModifiersLookahead) {
    if (!isPossibleLookahead(builder)) return EnumSet.noneOf(JSModifiersParseResult.class);
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    // The lookahead sees the token after the modifier. On rejection, rollbackTo returns the
    // builder to the modifier itself.
    if (isPossibleAfterModifiersLookahead.test(builder)) {
      marker.drop();
      return found(myToken);
    }
    marker.rollbackTo();
    return EnumSet.noneOf(JSModifiersParseResult.class);
  }

  @Override
  public boolean isPossibleLookahead(PsiBuilder builder) {
    return builder.getTokenType() == myToken && !JavaScriptParserBase.hasLineTerminatorAfter(builder);
  }

  /**
   * The result of consuming the given modifier token.
   */
  static @NotNull EnumSet<JSModifiersParseResult> found(@NotNull IElementType token) {
    // LEXER_ADVANCED is always set. For example, found(ASYNC_KEYWORD) gives {LEXER_ADVANCED,
    // ASYNC_FOUND}, while a token other than async or '*' gives only {LEXER_ADVANCED}.
    EnumSet<JSModifiersParseResult> result = EnumSet.of(JSModifiersParseResult.LEXER_ADVANCED);
    if (token == JSTokenTypes.ASYNC_KEYWORD) result.add(JSModifiersParseResult.ASYNC_FOUND);
    if (token == JSTokenTypes.MULT) result.add(JSModifiersParseResult.MULT_FOUND);
    return result;
  }
}
