/*
 * Filters the declarations offered to a TypeScript resolve walk according to the kind of position
 * the reference sits in, and passes accepted ones to the inherited qualified-item processor. The
 * constructor classifies the place once into three flags: strict type context, qualifier of a
 * chain whose top is in a strict type context (not for Flow), or runtime-only place. execute reads
 * those flags and skips unwanted elements by returning true, which keeps the walk going. Overload
 * declarations are redirected to their implementation, and getResultsIfResolveCompleted inspects
 * the sink to decide whether resolution may stop early.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptResolveProcessor<T extends ResultSink> extends TypeScriptQualifiedItemProcessor<T> {
  private final boolean myStrictTypeContext;
  private final boolean myStrictTypeContainerContext;
  private final boolean myPlaceIsRuntimeOnly;

  public TypeScriptResolveProcessor(ResultSink _resultSink, PsiFile _containingFile, PsiElement _place) {
    super(_resultSink, _containingFile);

    myStrictTypeContext = _place instanceof JSReferenceExpression && JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)_place);
    // The runtime-only test runs only outside a strict type context, so at most one of these two
    // flags is true.
    myPlaceIsRuntimeOnly = !myStrictTypeContext && TypeScriptPsiUtil.isPlaceRuntimeOnly(_place, false);
    if (!myStrictTypeContext) {
      // For a qualifier such as a in a.b.C used as a type, the climb reaches a.b.C, so the
      // qualifier must resolve to a definition that can contain named types.
      JSReferenceExpression topRefExpression = getTopRefExpression(_place);
      myStrictTypeContainerContext = topRefExpression != null &&
                                     JSResolveUtil.isExprInStrictTypeContext(topRefExpression) &&
                                     !DialectDetector.isFlow(topRefExpression);
    }
    else {
      // A place that is itself in a strict type context is already limited to named type
      // definitions, so the container check stays off.
      myStrictTypeContainerContext = false;
    }
  }

  public TypeScriptResolveProcessor(String _hintName, PsiFile _containingFile, JSExpression _place) {
    // Builds a ResolveResultSink here because getResultsIfResolveCompleted casts the sink to that
    // class.
    this(new ResolveResultSink(_place, _hintName), _containingFile, _place);
  }

  @Nullable
  private static JSReferenceExpression getTopRefExpression(@Nullable PsiElement _place) {
    // Stays null when the place is not a reference expression; otherwise ends as the outermost
    // reference in an unbroken chain of reference parents.
    JSReferenceExpression result = null;
    while (_place instanceof JSReferenceExpression) {
      result = (JSReferenceExpression)_place;
      _place = _place.getParent();
    }
    return result;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState context) {
    // an assignment (a = ..., o.a = ...) declares no name in TypeScript: it assigns a declaration
    if (element instanceof JSDefinitionExpression) return true;
    // In a strict type context only named type definitions, and imports (which may bring one in), are
    // accepted; returning true skips the element but keeps processing.
    if (myStrictTypeContext && !TypeScriptPsiUtil.isNamedTypeDefinition(element) && !(element instanceof ES6ImportSpecifier ||
        element instanceof ES6ImportSpecifierAlias || element instanceof ES6ImportedBinding)) return true;
    // Qualifiers of a type reference accept only definitions that can contain named types.
    if (myStrictTypeContainerContext && !TypeScriptPsiUtil.isNamedTypeContainerDefinition(element)) return true;
    // Places evaluated only at runtime ignore compile-time type declarations.
    if (myPlaceIsRuntimeOnly && (element instanceof TypeScriptCompileTimeType || element instanceof TypeScriptType)) return true;

    return super.execute(element, context);
  }

  @Override
  protected boolean executeAcceptedElement(@NotNull PsiElement element, @NotNull ResolveState context) {
    // For the chain f(a); f(b); f() {}, each declaration followed by another overload declaration
    // is skipped, and the last one reports the implementation instead; a declaration with nothing
    // after it reports itself.
    if (element instanceof TypeScriptFunction && ((TypeScriptFunction)element).isOverloadDeclaration()) {
      TypeScriptFunction overloadImplementation = ((TypeScriptFunction)element).getNextOverloadOrImplementation();
      if (overloadImplementation == null) {
        return super.executeAcceptedElement(element, context);
      }
      else if (!overloadImplementation.isOverloadImplementation()) {
        return true;
      }
      else {
        return super.executeAcceptedElement(overloadImplementation, context);
      }
    }
    else {
      return super.executeAcceptedElement(element, context);
    }
  }

  public boolean isStrictTypeContext() {
    return myStrictTypeContext;
  }

  @Override
  public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext) {
    // additional types are skipped for TypeScript
    if (myTypeScript) return;
    super.processAdditionalType(type, evaluateContext);
  }

  @Override
  public ResolveResult @Nullable [] getResultsIfResolveCompleted() {
    ResolveResultSink sink = (ResolveResultSink)getResultSink();
    JSResolveResult candidateResult = sink.getCandidateResult();
    // Results are returned when the resolved state permits it, the sink holds a complete result,
    // or the candidate carries a resolve problem.
    if (resolved.isSuitableForReferenceResolve() ||
        sink.getCompleteResult() != null ||
        (candidateResult != null && candidateResult.getResolveProblemKind() != null)) {
      ResolveResult[] results = getResultsAsResolveResults();

      // An empty result is kept back only when the state allows extra results, so the walk may
      // still find some.
      if (results.length > 0 || resolved != QualifiedItemProcessor.TypeResolveState.ResolvedAllowsExtras) {
        return results;
      }
    }
    // Null tells the caller that resolution has not completed.
    return null;
  }
}
