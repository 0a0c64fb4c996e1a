/*
 * Chains modifier structures so they are tried one after another on the same builder, each part
 * starting where the previous one stopped, with all parts' result flags merged into one set.
 * parseOptimistically runs every part without any check. parse runs that same pass under one
 * marker and asks the caller's lookahead once, at the end, whether to keep everything or roll all
 * of it back. successOrRollback is that keep-or-rollback step, shared with subclasses that may
 * have an earlier result to fall back to. isPossibleLookahead asks whether any part could start
 * here.
 */
package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.lang.PsiBuilder;
import org.jetbrains.annotations.NotNull;

import java.util.EnumSet;
import java.util.function.Predicate;

/**
 * Modifier groups in a fixed order; each group may be absent.
 */
public class JSCompositeModifiersStructure implements JSModifiersStructure {
  /**
   * Parts in the order they are tried; the varargs array is stored as passed.
   */
  private final JSModifiersStructure[] myParts;

  public JSCompositeModifiersStructure(JSModifiersStructure @NotNull ... parts) {
    myParts = parts;
  }

  @Override
  public @NotNull EnumSet<JSModifiersParseResult> parseOptimistically(PsiBuilder builder) {
    EnumSet<JSModifiersParseResult> result = EnumSet.noneOf(JSModifiersParseResult.class);
    // Parts share the builder's position. For example, an async part followed by a '*' part that
    // both match give {LEXER_ADVANCED, ASYNC_FOUND, MULT_FOUND}.
    for (JSModifiersStructure part : myParts) {
      result.addAll(part.parseOptimistically(builder));
    }
    return result;
  }

  @Override
  public @NotNull EnumSet<JSModifiersParseResult> parse(PsiBuilder builder, Predicate<? super PsiBuilder> isPossibleLookahead) {
    // The marker is set before any part consumes, so a rejection undoes every part together. The
    // lookahead is never checked between parts.
    PsiBuilder.Marker marker = builder.mark();
    EnumSet<JSModifiersParseResult> result = parseOptimistically(builder);
    // Nothing was found before this marker, so a rejected lookahead yields an empty set.
    return successOrRollback(builder, isPossibleLookahead, marker, EnumSet.noneOf(JSModifiersParseResult.class), result);
  }

  @Override
  public boolean isPossibleLookahead(PsiBuilder builder) {
    for (JSModifiersStructure part : myParts) {
      // Any part counts, not only the first, because every part may be absent.
      if (part.isPossibleLookahead(builder)) return true;
    }
    return false;
  }

  /**
   * Keeps what was consumed since the marker when the lookahead accepts the state after it and returns result;
   * otherwise goes back to the marker and returns resultBeforeMarker, what was found before it.
   */
  protected static @NotNull EnumSet<JSModifiersParseResult> successOrRollback(@NotNull PsiBuilder builder,
                                                                             @NotNull Predicate<? super PsiBuilder> isPossibleLookahead,
                                                                             @NotNull PsiBuilder.Marker marker,
                                                                             @NotNull EnumSet<JSModifiersParseResult> resultBeforeMarker,
                                                                             @NotNull EnumSet<JSModifiersParseResult> result) {
    // Tested at the position right after the consumed modifiers.
    if (isPossibleLookahead.test(builder)) {
      // drop discards only the marker; the consumed tokens stay consumed.
      marker.drop();
      return result;
    }
    marker.rollbackTo();
    return resultBeforeMarker;
  }
}
