/*
 * Accepts any one token from a set. isPossibleLookahead checks membership and, when line breaks
 * are not allowed, that none follows the token. Both parse methods record the current token type
 * before advancing, so that found can flag async or '*'. parse keeps the token only when the
 * caller's lookahead accepts what follows it; otherwise it rolls back and reports nothing.
 * parseOptimistically takes the token unconditionally.
 */
package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;
import java.util.function.Predicate;

/**
 * One token out of several (e.g. get or set).
 */
public class JSOneOfModifiersStructure implements JSModifiersStructure {
  private final boolean myAllowLineTerminatorAfter;
  /**
   * Built once from the constructor's tokens; membership is all that is asked of it.
   */
  private final TokenSet myTokens;

  /**
   * The modifier may be followed by a line break.
   */
  public JSOneOfModifiersStructure(IElementType @NotNull ... tokens) {
    this(true, tokens);
  }

  /**
   * @param allowLineTerminatorAfter false: a token followed by a line break is no modifier
   */
  public JSOneOfModifiersStructure(boolean allowLineTerminatorAfter, IElementType @NotNull ... tokens) {
    myAllowLineTerminatorAfter = allowLineTerminatorAfter;
    myTokens = TokenSet.create(tokens);
  }

  @Override
  public @NotNull EnumSet<JSModifiersParseResult> parseOptimistically(PsiBuilder builder) {
    if (!isPossibleLookahead(builder)) return EnumSet.noneOf(JSModifiersParseResult.class);
    // Must be read before advanceLexer, after which the builder shows the next token.
    IElementType token = builder.getTokenType();
    builder.advanceLexer();
    return JSModifiersStructureLeaf.found(token);
  }

  @Override
  public @NotNull EnumSet<JSModifiersParseResult> parse(PsiBuilder builder, Predicate<? super PsiBuilder> isPossibleAfterModifiersLookahead) {
    if (!isPossibleLookahead(builder)) return EnumSet.noneOf(JSModifiersParseResult.class);
    IElementType token = builder.getTokenType();
    // The marker sits before the modifier, so a rollback restores it as the current token.
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    if (isPossibleAfterModifiersLookahead.test(builder)) {
      marker.drop();
      return JSModifiersStructureLeaf.found(token);
    }
    // Rejected: the builder is back at the modifier and the empty result reads as if no modifier
    // were present.
    marker.rollbackTo();
    return EnumSet.noneOf(JSModifiersParseResult.class);
  }

  @Override
  public boolean isPossibleLookahead(PsiBuilder builder) {
    // With allowLineTerminatorAfter true, the line break check is skipped entirely. With false, a
    // set token at the end of a line is rejected.
    return myTokens.contains(builder.getTokenType()) &&
           (myAllowLineTerminatorAfter || !JavaScriptParserBase.hasLineTerminatorAfter(builder));
  }
}
