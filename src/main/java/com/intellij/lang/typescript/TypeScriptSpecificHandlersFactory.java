/*
 * Supplies the TypeScript-specific parts that the shared JavaScript engine requests from its
 * dialect factory: cached file data, reference resolution, class and import handling, expected
 * types, type helpers, type guards, and the processors used for completion and name resolution.
 * Most methods return either a new TypeScript object on each call or a shared singleton.
 * newTypeEvaluator keeps the base behaviour. createResolveProcessor pairs a ResolveResultSink with
 * a TypeScriptResolveProcessor and records whether a reference stands in a type context.
 */
package com.intellij.lang.typescript;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptFileCachedDataEvaluator;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedItemProcessor;
import com.intellij.lang.javascript.ecmascript6.TypeScriptReferenceExpressionResolver;
import com.intellij.lang.javascript.ecmascript6.TypeScriptResolveProcessor;
import com.intellij.lang.javascript.index.JSFileCachedDataEvaluator;
import com.intellij.lang.javascript.psi.ExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.TypeScriptExpectedTypeEvaluator;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeGuardEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.stubs.impl.JSFileCachedData;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.lang.typescript.resolve.TypeScriptTypeGuardEvaluator;
import com.intellij.lang.typescript.resolve.TypeScriptTypeHelper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.resolve.ResolveCache;

import org.jetbrains.annotations.NotNull;

public class TypeScriptSpecificHandlersFactory extends JSDialectSpecificHandlersFactory {
  @Override
  @NotNull
  public JSFileCachedDataEvaluator newFileCachedDataEvaluator(@NotNull JSFileCachedData outCachedData) {
    // A new evaluator is created on each call and writes into the cached-data object the caller
    // provides.
    return new TypeScriptFileCachedDataEvaluator(outCachedData);
  }

  @Override
  @NotNull
  public ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> createReferenceExpressionResolver(@NotNull final JSReferenceExpressionImpl referenceExpression,
                                                                                     boolean ignorePerformanceLimits) {
    // ignorePerformanceLimits is passed through unchanged, so the caller decides whether
    // resolution may exceed the usual limits.
    return new TypeScriptReferenceExpressionResolver(referenceExpression, ignorePerformanceLimits);
  }

  @Override
  @NotNull
  public JSClassResolver getClassResolver() {
    // Shared singleton; it is the same resolver that TypeScriptResolveHelper uses for its global
    // lookups.
    return TypeScriptClassResolver.getInstance();
  }

  @Override
  @NotNull
  public JSImportHandler getImportHandler() {
    return TypeScriptImportHandler.getInstance();
  }

  @Override
  @NotNull
  public QualifiedItemProcessor<? extends ResultSink> createCompletionItemProcessor(@NotNull final ResultSink sink, final PsiFile file) {
    // Built from the file given by the caller, whereas createQualifiedItemProcessor takes the file
    // from the place instead.
    return new TypeScriptQualifiedItemProcessor<>(sink, file);
  }

  @NotNull
  @Override
  public JSTypeEvaluator newTypeEvaluator(@NotNull JSEvaluateContext context) {
    // Delegates straight to the base factory, so TypeScript uses the same type evaluator as the
    // base dialect.
    return super.newTypeEvaluator(context);
  }

  @NotNull
  @Override
  protected ExpectedTypeEvaluator newExpectedTypeEvaluator(@NotNull PsiElement parent, @NotNull JSExpectedTypeKind expectedTypeKind) {
    // A new TypeScript expected-type evaluator is created for each parent and kind of expected
    // type.
    return new TypeScriptExpectedTypeEvaluator(parent, expectedTypeKind);
  }

  @NotNull
  @Override
  public JSTypeHelper getTypeHelper() {
    return TypeScriptTypeHelper.getInstance();
  }

  @Override
  public <T extends ResultSink> QualifiedItemProcessor<T> createQualifiedItemProcessor(@NotNull final T sink, @NotNull final PsiElement place) {
    // The file comes from place.getContainingFile(), so the place must belong to a file.
    return new TypeScriptQualifiedItemProcessor<>(sink, place.getContainingFile());
  }

  @Override
  @NotNull
  public QualifiedItemProcessor<ResolveResultSink> createResolveProcessor(@NotNull final String name, @NotNull final PsiElement place, boolean incompleteCode) {
    // The sink is created for this place and name and records whether the code is incomplete.
    ResolveResultSink sink = new ResolveResultSink(place, name, false, incompleteCode);
    TypeScriptResolveProcessor<ResolveResultSink> processor = new TypeScriptResolveProcessor<>(sink, place.getContainingFile(), place);

    // Only reference expressions get a type-context flag, computed by
    // JSResolveUtil.isExprInTypeContext from the reference's position; any other place leaves the
    // processor's default unchanged.
    if (place instanceof JSReferenceExpression) {
      processor.setTypeContext(JSResolveUtil.isExprInTypeContext((JSReferenceExpression)place));
    }

    return processor;
  }

  @NotNull
  @Override
  public JSTypeGuardEvaluator getTypeGuardEvaluator() {
    // Returns one shared static instance instead of creating a new one per call.
    return TypeScriptTypeGuardEvaluator.INSTANCE;
  }
}
