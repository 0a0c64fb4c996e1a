/*
 * Maps a place whose parent is a reference list to a filter by the list's element type and owner.
 * Implements lists get IMPLEMENTS_FILTER; extends lists get INTERFACE_FILTER when owned by an
 * interface and CLASS_FILTER otherwise; any other reference list gets null.
 */
package com.intellij.lang.javascript.psi.resolve.filters;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilter;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilterProvider;
import com.intellij.lang.javascript.psi.resolve.JSDefaultPlaceFilters;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name in a heritage list: an interface extends interfaces, a class extends classes, and a class implements what the
 * implements list allows.
 */
public class JSReferenceListFilterProvider implements JSCompletionPlaceFilterProvider {
  @Override
  public @Nullable JSCompletionPlaceFilter forPlace(@NotNull PsiElement place) {
    if (!(place.getParent() instanceof JSReferenceList list)) return null;
    if (list.getNode().getElementType() == JSElementTypes.IMPLEMENTS_LIST) return JSDefaultPlaceFilters.IMPLEMENTS_FILTER;
    if (!JSElementTypes.EXTENDS_LISTS.contains(list.getNode().getElementType())) return null;
    return list.getParent() instanceof JSClass jsClass && jsClass.isInterface()
           ? JSDefaultPlaceFilters.INTERFACE_FILTER
           : JSDefaultPlaceFilters.CLASS_FILTER;
  }
}
