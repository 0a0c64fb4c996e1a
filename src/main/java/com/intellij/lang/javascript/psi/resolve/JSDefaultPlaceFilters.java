/*
 * Defines the shared completion place filters and the default list of providers that choose a
 * filter for a given position. Each filter's isAcceptable decides whether a candidate element is
 * offered, and some filters also change how results rank. JS_NEW_EXPRESSION_FILTER builds on
 * JS_TYPE_CONTEXT, LITERAL_VALUE_FILTER builds on the base filter, and ANY is a plain base
 * instance.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.filters.JSDocTagTypeFilterProvider;
import com.intellij.lang.javascript.psi.resolve.filters.JSLiteralExpressionFilterProvider;
import com.intellij.lang.javascript.psi.resolve.filters.JSQualifiedReferenceFilterProvider;
import com.intellij.lang.javascript.psi.resolve.filters.JSReferenceListFilterProvider;
import com.intellij.lang.javascript.psi.resolve.filters.JSUnqualifiedReferenceFilterProvider;

import org.jetbrains.annotations.NotNull;

public final class JSDefaultPlaceFilters {
  /**
   * The array is package-private, so only code in this package reads these providers.
   */
  static final JSCompletionPlaceFilterProvider[] DEFAULT_PROVIDERS = new JSCompletionPlaceFilterProvider[]{
    new JSReferenceListFilterProvider(),
    new JSUnqualifiedReferenceFilterProvider(),
    new JSQualifiedReferenceFilterProvider(),
    new JSDocTagTypeFilterProvider(),
    new JSLiteralExpressionFilterProvider()
  };

  public static final JSCompletionPlaceFilter JS_TYPE_CONTEXT = new JSTypeContextFilter();
  public static final JSCompletionPlaceFilter CLASS_FILTER = new JSCompletionPlaceFilter() {
    @Override
    public boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // A class is rejected when it is an interface, a compile-time-only type, or marked final.
      // Elements that are not classes, such as functions, always pass.
      if (element instanceof JSClass clazz) {
        if (clazz.isInterface() ||
            clazz instanceof TypeScriptCompileTimeType) return false;
        final JSAttributeList attributeList = clazz.getAttributeList();
        if (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.FINAL)) {
          return false;
        }
      }
      return true;
    }
  };

  public static final JSCompletionPlaceFilter INTERFACE_FILTER = new JSCompletionPlaceFilter() {
    @Override
    public boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // Accepts anything that is not a class, plus interfaces and type aliases. Only concrete
      // classes are rejected.
      return !(element instanceof JSClass) || ((JSClass)element).isInterface() || element instanceof TypeScriptTypeAlias;
    }
  };

  public static final JSCompletionPlaceFilter IMPLEMENTS_FILTER = new JSCompletionPlaceFilter() {
    @Override
    public boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // Only compile-time types and non-interface classes pass, so functions, variables and
      // interfaces are all rejected.
      return element instanceof TypeScriptCompileTimeType || (element instanceof JSClass && !((JSClass)element).isInterface());
    }
  };

  public static final JSCompletionPlaceFilter ANY = new JSCompletionPlaceFilter();
  public static final JSCompletionPlaceFilter TS_INDEXER_TYPE_FILTER = new JSCompletionPlaceFilter() {
    @Override
    public boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // Rejects every element, so no candidates are offered where this filter applies.
      return false;
    }
  };

  public static final JSCompletionPlaceFilter JS_NEW_EXPRESSION_FILTER = new JSCompletionPlaceFilter() {
    @Override
    public boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // Keeps everything the type context accepts, except compile-time-only types.
      return JS_TYPE_CONTEXT.isAcceptable(element) && !(element instanceof TypeScriptCompileTimeType);
    }

    @Override
    public boolean isPartialResult(@NotNull JSPsiElementBase element) {
      return JS_TYPE_CONTEXT.isPartialResult(element);
    }

    @Override
    public boolean isLoweredPriority(@NotNull JSPsiElementBase element) {
      // Classes keep their normal priority. Other elements drop in priority unless
      // getPossibleFunctionItem finds a function behind them.
      if (element instanceof JSClass) {
        return false;
      }
      return JSPsiImplUtils.getPossibleFunctionItem(element) == null;
    }
  };

  public static final JSCompletionPlaceFilter LITERAL_VALUE_FILTER = new JSCompletionPlaceFilter() {
    @Override
    public boolean isAcceptable(@NotNull JSPsiElementBase element) {
      // Starts from the base acceptance and additionally excludes compile-time-only types.
      return super.isAcceptable(element) && !(element instanceof TypeScriptCompileTimeType);
    }
  };
}
