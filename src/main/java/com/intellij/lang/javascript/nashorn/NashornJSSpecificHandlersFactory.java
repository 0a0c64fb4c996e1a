/*
 * Supplies Nashorn-specific handlers to the JavaScript engine: reference resolution, completion
 * item processing and type evaluation each return a Nashorn class, and every other handler is
 * inherited from JSDialectSpecificHandlersFactory.
 */
package com.intellij.lang.javascript.nashorn;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.nashorn.resolve.NashornJSQualifiedItemProcessor;
import com.intellij.lang.javascript.nashorn.resolve.NashornJSReferenceExpressionResolver;
import com.intellij.lang.javascript.nashorn.resolve.NashornJSTypeEvaluator;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.resolve.ResolveCache;

import org.jetbrains.annotations.NotNull;

public class NashornJSSpecificHandlersFactory extends JSDialectSpecificHandlersFactory {

  @NotNull
  @Override
  public ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> createReferenceExpressionResolver(@NotNull JSReferenceExpressionImpl referenceExpression, boolean ignorePerformanceLimits) {
    // A new resolver for each reference expression; ignorePerformanceLimits is passed through
    // unchanged.
    return new NashornJSReferenceExpressionResolver(referenceExpression, ignorePerformanceLimits);
  }

  @NotNull
  @Override
  public QualifiedItemProcessor<? extends ResultSink> createCompletionItemProcessor(@NotNull ResultSink sink, PsiFile file) {
    // Wraps the caller's sink and file; the wildcard lets callers keep their own sink type.
    return new NashornJSQualifiedItemProcessor<>(sink, file);
  }

  @NotNull
  @Override
  public JSTypeEvaluator newTypeEvaluator(@NotNull JSEvaluateContext context) {
    // A fresh evaluator for each evaluation context, so no state is shared between evaluations.
    return new NashornJSTypeEvaluator(context);
  }
}
