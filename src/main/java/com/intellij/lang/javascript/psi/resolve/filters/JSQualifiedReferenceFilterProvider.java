/*
 * Chooses a completion filter for qualified reference expressions only: constructor names first,
 * then type contexts. Unqualified references and other elements get null.
 */
package com.intellij.lang.javascript.psi.resolve.filters;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilter;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilterProvider;
import com.intellij.lang.javascript.psi.resolve.JSDefaultPlaceFilters;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A qualified reference ({@code ns.Foo}) asks for a constructor after {@code new} and for a type inside a written type.
 */
public class JSQualifiedReferenceFilterProvider implements JSCompletionPlaceFilterProvider {
  @Override
  public @Nullable JSCompletionPlaceFilter forPlace(@NotNull PsiElement place) {
    // An unqualified `Foo` gets no filter from this provider.
    if (!(place instanceof JSReferenceExpression reference) || reference.getQualifier() == null) return null;
    // Tested before the type context, so where both hold the new-expression filter wins.
    if (ResolveProcessor.completeConstructorName(place)) return JSDefaultPlaceFilters.JS_NEW_EXPRESSION_FILTER;
    return JSResolveUtil.isExprInTypeContext(reference) ? JSDefaultPlaceFilters.JS_TYPE_CONTEXT : null;
  }
}
