/*
 * Supplies a completion filter for unqualified reference expressions and returns null for every
 * other place. Constructor-name completion and TypeScript indexer types each get a fixed shared
 * filter, in that order. Any other unqualified reference gets a JSTypeContextFilter built per
 * place. That filter captures the context kind, whether the parent is a decorator, and the name of
 * the let/const variable or import statement the reference sits in. It then rejects candidates
 * that do not fit the context or that share that declared name. The two static helpers find the
 * enclosing declaration.
 */
package com.intellij.lang.javascript.psi.resolve.filters;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilter;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilterProvider;
import com.intellij.lang.javascript.psi.resolve.JSDefaultPlaceFilters;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeContextFilter;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSUnqualifiedReferenceFilterProvider implements JSCompletionPlaceFilterProvider {
  @Override
  @Nullable
  public JSCompletionPlaceFilter forPlace(@NotNull PsiElement place) {
    if (place instanceof JSReferenceExpression && ((JSReferenceExpression)place).getQualifier() == null) {
      // Checked first, so constructor-name completion wins even where the indexer-type test would
      // also match.
      if (ResolveProcessor.completeConstructorName(place)) return JSDefaultPlaceFilters.JS_NEW_EXPRESSION_FILTER;

      if (TypeScriptPsiUtil.isTsIndexerType(place)) {
        return JSDefaultPlaceFilters.TS_INDEXER_TYPE_FILTER;
      }

      // Computed once per place rather than per candidate; only isPartialResult reads it.
      final boolean strictTypeContext = JSResolveUtil.isExprInTypeContext((JSReferenceExpression)place);
      final JSVariable variable = getOwnLetOrConstVariableDeclaration(place);
      final TypeScriptImportStatement importStatement = getOwnImportStatement(place);
      // Names are captured once so each candidate is compared by string. In `const foo = fo`,
      // varName is "foo", so the variable foo itself is dropped from its own initializer's
      // completion.
      final String varName = variable == null ? null : variable.getName();
      final String importName = importStatement == null ? null : importStatement.getName();
      JSCompletionPlaceFilter.ContextKind contextKind = JSCompletionPlaceFilter.getContextKind(place);
      final boolean isDecorator = place.getParent() instanceof ES6Decorator;
      return new JSTypeContextFilter() {
        @Override
        public boolean isAcceptable(@NotNull JSPsiElementBase element) {
          // In a type-declaration position, elements that can only be used as values are rejected.
          if (contextKind == JSCompletionPlaceFilter.ContextKind.TypeDeclaration && isStrictlyNonTypeUsage(element)) return false;
          if (contextKind == JSCompletionPlaceFilter.ContextKind.Expression && element instanceof TypeScriptCompileTimeType) return false;
          // Inside a decorator expression, call signatures that have `new` are rejected.
          if (contextKind == JSCompletionPlaceFilter.ContextKind.Expression &&
              isDecorator &&
              element instanceof TypeScriptCallSignature &&
              ((TypeScriptCallSignature)element).hasNew()) {
            return false;
          }
          // A candidate survives only if it matches neither the enclosing variable's name nor the
          // enclosing import's name.
          return !skipSameVariable(element) && !skipSameImport(element);
        }

        private boolean skipSameImport(@NotNull JSPsiElementBase element) {
          if (element instanceof TypeScriptImportStatement) {
            // A null or absent import name skips nothing, so the element is kept.
            if (importName == null) return false;
            return importName.equals(((TypeScriptImportStatement)element).getName());
          }

          return false;
        }

        private boolean skipSameVariable(@NotNull JSPsiElementBase element) {
          if (element instanceof JSVariable) {
            if (varName == null) return false;
            return varName.equals(((JSVariable)element).getName());
          }

          return false;
        }

        @Override
        public boolean isPartialResult(@NotNull JSPsiElementBase element) {
          // Outside a strict type context no result is partial, whatever the superclass says.
          return strictTypeContext && super.isPartialResult(element);
        }
      };
    }

    return null;
  }

  @Nullable
  public static JSVariable getOwnLetOrConstVariableDeclaration(@NotNull final PsiElement place) {
    // The search includes place itself and stops at a JSFunction. A reference inside a function
    // nested in an initializer is therefore not tied to the outer variable.
    PsiElement parent = place instanceof JSVariable ? place : PsiTreeUtil.getParentOfType(place, JSVariable.class, false, JSFunction.class);
    if (parent == null) return null;

    JSVarStatement varStatement = ((JSVariable)parent).getStatement();
    if (varStatement == null) return null;

    final JSVarStatement.VarKeyword varKeyword = varStatement.getVarKeyword();
    // Only let and const count; for a `var` declaration null is returned, so var self-references
    // are not filtered.
    return varKeyword == JSVarStatement.VarKeyword.LET || varKeyword == JSVarStatement.VarKeyword.CONST ? (JSVariable)parent:null;
  }

  @Nullable
  public static TypeScriptImportStatement getOwnImportStatement(@NotNull final PsiElement place) {
    TypeScriptImportStatement importStatement = null;
    // Applies only when place is the entity name sitting directly under the import statement.
    if (place instanceof TypeScriptEntityName && place.getParent() instanceof TypeScriptImportStatement) {
      importStatement = (TypeScriptImportStatement)place.getParent();
    }
    return importStatement;
  }
}
