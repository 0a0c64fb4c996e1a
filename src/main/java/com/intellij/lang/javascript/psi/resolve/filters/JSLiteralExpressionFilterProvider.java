/*
 * Gives the literal-value completion filter when the place is a literal expression, and null
 * otherwise so other providers decide.
 */
package com.intellij.lang.javascript.psi.resolve.filters;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilter;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilterProvider;
import com.intellij.lang.javascript.psi.resolve.JSDefaultPlaceFilters;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completion inside a literal offers values only: compile-time types are left out.
 */
public class JSLiteralExpressionFilterProvider implements JSCompletionPlaceFilterProvider {
  @Override
  public @Nullable JSCompletionPlaceFilter forPlace(@NotNull PsiElement place) {
    // Only the place itself is tested, not its parents, so a place nested deeper in a literal gets
    // null.
    return place instanceof JSLiteralExpression ? JSDefaultPlaceFilters.LITERAL_VALUE_FILTER : null;
  }
}
