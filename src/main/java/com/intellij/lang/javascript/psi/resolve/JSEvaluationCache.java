/*
 * Caches the evaluated type of a PSI element separately for each evaluation context. The cache
 * object is stored on the element as user data and keeps its results in a concurrent soft map
 * keyed by context. Each result is wrapped in a SoftlyCachedValue tied to the PSI modification
 * tracker, so a change to the PSI makes it stale. Reading, storing and computing are all driven
 * through the evaluation recursion guard, which calls back into this class.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.util.SoftlyCachedValue;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.containers.CollectionFactory;

import java.util.Map;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSEvaluationCache {
  private static final Key<JSEvaluationCache> CACHE_KEY_EXPRESSION_TYPE = Key.create("js.evaluator.expression.type");

  private static final CacheProviderExpressionType CACHE_PROVIDER_EXPRESSION_TYPE = new CacheProviderExpressionType();

  private final @NotNull Map<JSEvaluateContext, SoftlyCachedValue<JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<JSTypeEvaluationResult>>>
    myResults = CollectionFactory.createConcurrentSoftMap();

  public static @Nullable JSTypeEvaluationResult getElementType(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    JSEvaluationCache data = element.getUserData(CACHE_KEY_EXPRESSION_TYPE);
    if (data == null) {
      data = new JSEvaluationCache();
      element.putUserData(CACHE_KEY_EXPRESSION_TYPE, data);
    }
    return data.doGetElementType(element, context);
  }

  private @Nullable JSTypeEvaluationResult doGetElementType(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    // The key includes the provider's class, so these entries cannot collide with other caches
    // that use the guard for the same element and context.
    final JSEvaluationRecursionGuard.JSEvaluationKey evaluationKey = new JSEvaluationRecursionGuard.JSEvaluationKey(element, context, CACHE_PROVIDER_EXPRESSION_TYPE.getClass());
    return JSEvaluationRecursionGuard.getGuard().getCachedValue(
      evaluationKey,
      JSEvaluatorComplexityTracker.getDefaultInstance(),
      () -> {
        final SoftlyCachedValue<JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<JSTypeEvaluationResult>> value =
          myResults.get(context);
        // Null, either because nothing was stored for this context or because the value is out of
        // date, tells the guard to compute the type again.
        return value != null ? value.getUpToDateOrNull() : null;
      },
      (result) -> {
        myResults.put(
          context,
          new SoftlyCachedValue<>(result, PsiModificationTracker.getInstance(element.getProject()))
        );
      },
      (key) -> CACHE_PROVIDER_EXPRESSION_TYPE.apply(key.myElement, key.myContext)
    );
  }

  private static final class CacheProviderExpressionType implements BiFunction<PsiElement, JSEvaluateContext, JSTypeEvaluationResult> {
    @Override
    public JSTypeEvaluationResult apply(PsiElement element, JSEvaluateContext context) {
      JSPsiBasedTypeOfType type = JSCodeBasedTypeFactory.getPsiBasedType(element, context);
      // The PSI-based type is unwrapped recursively with the caching resolver before its result is
      // processed.
      JSTypeEvaluationResult result = JSEvaluableTypeResolver.FOR_CACHING.doUnwrapRecursively(type, false, context);
      JSTypeEvaluationResultProcessor processor = new JSTypeEvaluationResultProcessor();
      // The result is fed through a complete-evaluation processor, and the value returned is
      // whatever the processor accumulated, not the raw unwrapped result.
      result.applyToProcessor(new JSCompleteTypeEvaluationProcessor(processor, JSEvaluableTypeResolver.FOR_CACHING));
      return processor.getResult();
    }
  }
}
