package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.lang.PsiBuilder;
import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;
import java.util.function.Predicate;

/**
 * Which modifier tokens may stand before a declaration, and in which order. The parser consumes them through parse
 * or parseOptimistically and learns from the result what was found.
 */
public interface JSModifiersStructure {
  enum JSModifiersParseResult {
    /**
     * Some modifier token was consumed.
     */
    LEXER_ADVANCED,
    /**
     * 'async' was among the consumed modifiers.
     */
    ASYNC_FOUND,
    /**
     * '*' (generator) was among the consumed modifiers.
     */
    MULT_FOUND
  }

  /**
   * Consumes every modifier that this structure accepts, whatever follows.
   */
  @NotNull
  EnumSet<JSModifiersParseResult> parseOptimistically(PsiBuilder builder);

  /**
   * Consumes modifiers, keeping only those after which the lookahead accepts the builder's state; the rest are
   * rolled back.
   */
  @NotNull
  EnumSet<JSModifiersParseResult> parse(PsiBuilder builder, Predicate<? super PsiBuilder> isPossibleAfterModifiersLookahead);

  /**
   * @return whether the current token can start this structure
   */
  boolean isPossibleLookahead(PsiBuilder builder);
}
