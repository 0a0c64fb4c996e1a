/*
 * Gives the type-context completion filter to a place nested inside a JSDoc tag type, and null
 * elsewhere so other providers decide.
 */
package com.intellij.lang.javascript.psi.resolve.filters;

import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilter;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilterProvider;
import com.intellij.lang.javascript.psi.resolve.JSDefaultPlaceFilters;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completion in the type of a JSDoc tag ({@code @param {Foo}}) asks for a type.
 */
public class JSDocTagTypeFilterProvider implements JSCompletionPlaceFilterProvider {
  @Override
  public @Nullable JSCompletionPlaceFilter forPlace(@NotNull PsiElement place) {
    // getParentOfType is strict here, so only ancestors of the place are tested, not the place
    // itself.
    return PsiTreeUtil.getParentOfType(place, JSDocTagType.class) != null ? JSDefaultPlaceFilters.JS_TYPE_CONTEXT : null;
  }
}
