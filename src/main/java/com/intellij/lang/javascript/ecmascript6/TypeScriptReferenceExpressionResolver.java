package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSReferenceExpressionResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves a TypeScript reference expression. A plain name goes through the dialect's resolve processor
 * (TypeScriptResolveProcessor: values in an expression, types in a written type, an overload to its implementation), scope by
 * scope outward until the processor has its result, then in the file the reference's file is embedded in; what it took by
 * then (or the candidates that may not be used from the place) is the result; a name imported without an alias goes on to
 * what its module exports. A qualified name resolves as in JavaScript.
 */
public class TypeScriptReferenceExpressionResolver extends JSReferenceExpressionResolver {
  public TypeScriptReferenceExpressionResolver(@NotNull JSReferenceExpressionImpl referenceExpression, boolean ignorePerformanceLimits) {
    super(referenceExpression, ignorePerformanceLimits);
  }

  @Override
  public ResolveResult @NotNull [] resolve(@NotNull JSReferenceExpressionImpl expression, boolean incompleteCode) {
    String name = expression.getReferenceName();
    if (expression.getQualifier() != null || name == null) return super.resolve(expression, incompleteCode);
    JSDialectSpecificHandlersFactory factory = JSDialectSpecificHandlersFactory.forElement(expression);
    QualifiedItemProcessor<ResolveResultSink> processor = factory.createResolveProcessor(name, expression, incompleteCode);
    factory.getStubBasedScopeHandler().processDeclarationsInScope(expression, processor, true);
    ResolveResult[] results = processor.getResultsIfResolveCompleted();
    if (results == null) {
      PsiFile file = expression.getContainingFile();
      PsiElement context = file != null ? JSResolveUtil.getContext(file) : null;
      if (context != null) factory.getStubBasedScopeHandler().processDeclarationsInScope(context, processor, true);
      results = processor.getResultsAsResolveResults();
    }
    if (results.length == 1 && results[0].getElement() instanceof ES6ImportSpecifier specifier) {
      // a name imported without an alias stands for what its module exports under that name, where the module is found
      Collection<PsiElement> exported = ES6PsiUtil.expandElements(expression, List.of(specifier));
      if (!exported.isEmpty()) return PsiElementResolveResult.createResults(exported);
    }
    return results;
  }
}
