/*
 * Wraps a base JSTypeProcessor so that it receives fully evaluated, deduplicated types.
 * Evaluable-only types are first unwrapped by the resolver into result elements, and each element
 * is routed as a main or an additional type with its own context. Main types pass through every
 * framework indexing handler. Both kinds then get the same preparation: substitution, generic
 * evaluation, strictness and freshness adjustment, and a final substitution loop. The processor
 * keeps a set of keys built from resolved type id, kind and context, and forwards each distinct
 * key to the base processor only once. The static evaluateTypes methods build a fresh instance per
 * call. For a very long JavaScript qualifier chain, they report a simple any type instead of
 * evaluating.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSQualifiedExpression;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralType;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.evaluable.JSPropertiesOwnerType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSCompleteTypeEvaluationProcessor implements JSTypeProcessor {
  /**
   * Only qualifier steps count; call expressions are unwrapped without counting. A chain of 101
   * qualifiers or more skips evaluation.
   */
  private static final int QUALIFIER_CHAIN_LENGTH_LIMIT = 100;

  private final @NotNull JSEvaluableTypeResolver myEvaluableTypeResolver;
  private final @NotNull JSTypeProcessor myBaseProcessor;
  /**
   * Each instance has its own set, so duplicates are suppressed within one evaluateTypes call
   * only.
   */
  private final @NotNull Set<JSEvaluationResultElementKey> myVisitedTypes = new HashSet<>();

  public JSCompleteTypeEvaluationProcessor(@NotNull JSTypeProcessor baseProcessor,
                                           @NotNull JSEvaluableTypeResolver evaluableTypeResolver) {
    myBaseProcessor = baseProcessor;
    myEvaluableTypeResolver = evaluableTypeResolver;
  }

  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    // Each result element carries its own evaluate context, which replaces the incoming one for
    // that element.
    if (type instanceof JSEvaluableOnlyType) {
      JSTypeEvaluationResult result = myEvaluableTypeResolver.unwrapRecursively((JSEvaluableOnlyType)type, false, context);
      for (JSEvaluationResultElement resultElement : result.getResults()) {
        JSType resultType = resultElement.getTypeOrAdditionalType();
        if (resultElement.isAdditionalType()) {
          processAdditionalType(resultType, resultElement.getEvaluateContext());
        }
        else {
          doAddType(resultType, resultElement.getEvaluateContext());
        }
      }
    }
    else {
      doAddType(type, context);
    }
  }

  private void doAddType(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    // Handlers run in sequence, each receiving the previous one's output. Only main types get this
    // step; processAdditionalType skips it.
    for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.getIndexingHandlers()) {
      type = handler.adjustTypeBeforeAdd(type, context);
    }
    type = applyContextAndPrepare(type, context);
    passToBaseProcessor(type, false, context);
  }

  @Override
  public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext) {
    type = applyContextAndPrepare(type, evaluateContext);
    passToBaseProcessor(type, true, evaluateContext);
  }

  private static @NotNull JSType applyContextAndPrepare(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    // Properties-owner types are kept unsubstituted here and in substituteEvaluableOnlyType, so
    // they may reach passToBaseProcessor still evaluable-only.
    if (type instanceof JSEvaluableType && !(type instanceof JSPropertiesOwnerType)) {
      type = type.substitute();
    }

    // we need to evaluate generic type here
    type = JSGenericTypesEvaluator.getEvaluator(type.getSourceElement()).evaluateGenerics(type, context.getProcessedExpression(), null);

    // A non-strict context turns a strict-sourced type into a non-strict copy, recursively, so
    // strictness follows the evaluation rather than the declaration.
    if (!context.isStrict() && type.isSourceStrict()) {
      type = JSTypeUtils.copyWithStrictRecursive(type, false);
    }

    // some types need the context to be optimized properly
    type = JSCompositeTypeFactory.optimizeTypeForSubstitute(type, context.getProcessedExpression());

    if (type instanceof JSFreshObjectLiteralType && context.getSource() instanceof JSVariable) {
      // a literal type read through a variable is no longer fresh
      type = ((JSFreshObjectLiteralType)type).removeFreshness();
    }

    // This runs last because the earlier steps can themselves yield evaluable-only types.
    return substituteEvaluableOnlyType(type);
  }

  /**
   * Example: if A substitutes to B and B to A, the first substitution gives B. The loop then
   * records B, moves to A, records A, and moves to B again. B is already recorded, so the loop
   * ends, and the result is the any type for B's source.
   */
  private static @NotNull JSType substituteEvaluableOnlyType(@NotNull JSType type) {
    if (type instanceof JSEvaluableOnlyType && !(type instanceof JSPropertiesOwnerType)) {
      type = type.substitute();
      if (type instanceof JSEvaluableOnlyType && !(type instanceof JSPropertiesOwnerType)) {
        // keep substituting until the type is evaluated or a cycle is found;
        // a type that stays unevaluated is treated as any
        Set<JSType> visited = new HashSet<>();
        while (type instanceof JSEvaluableOnlyType && !(type instanceof JSPropertiesOwnerType) && visited.add(type)) {
          type = type.substitute();
        }
        if (type instanceof JSEvaluableOnlyType && !(type instanceof JSPropertiesOwnerType)) {
          return JSAnyType.get(type.getSource());
        }
      }
    }
    return type;
  }

  private void passToBaseProcessor(@NotNull JSType type, boolean isAdditionalType, @NotNull JSEvaluateContext context) {
    // The error is only logged, and the type is still forwarded. A properties-owner type is exempt
    // only when the resolver is set to pass such types.
    if (type instanceof JSEvaluableOnlyType && (!(type instanceof JSPropertiesOwnerType) ||
                                                !myEvaluableTypeResolver.willPassPropertiesOwnerTypes())) {
      Logger.getInstance(JSCompleteTypeEvaluationProcessor.class).error("Unwrapped type: " + JSEvaluationLogger.toPresentable(type));
    }
    // The key uses the resolved type id, so distinct type objects with equal ids in the same kind
    // and context reach the base processor once.
    if (myVisitedTypes.add(new JSEvaluationResultElementKey(type, isAdditionalType, context))) {
      if (isAdditionalType) {
        myBaseProcessor.processAdditionalType(type, context);
      }
      else {
        myBaseProcessor.process(type, context);
      }
    }
  }

  public static void evaluateTypes(@NotNull PsiElement element,
                                   @Nullable PsiFile targetFile,
                                   @NotNull JSTypeProcessor typeProcessor,
                                   boolean passPropertiesOwnerTypes) {
    JSEvaluateContext evaluateContext = new JSEvaluateContext(targetFile);
    // The length check applies only to JavaScript expressions; other dialects and non-expression
    // elements are always evaluated through their PSI-based type.
    if (element instanceof JSExpression expr &&
        DialectDetector.isJavaScript(element) &&
        isTooLongQualifierChain(expr)) {
      // The any result bypasses this class and goes straight to the caller's processor.
      typeProcessor.process(JSAnyType.getSimple(), evaluateContext);
    }
    else {
      JSPsiBasedTypeOfType type = JSCodeBasedTypeFactory.getPsiBasedType(element, evaluateContext);
      evaluateTypes(type, evaluateContext, typeProcessor, passPropertiesOwnerTypes);
    }
  }

  public static void evaluateTypes(@NotNull JSType type,
                                   @NotNull JSEvaluateContext evaluateContext,
                                   @NotNull JSTypeProcessor typeProcessor,
                                   boolean passPropertiesOwnerTypes) {
    JSCompleteTypeEvaluationProcessor processor =
      new JSCompleteTypeEvaluationProcessor(typeProcessor, JSEvaluableTypeResolver.complete(passPropertiesOwnerTypes));
    processor.process(type, evaluateContext);
  }

  /**
   * Example: for a.b().c, the qualified c has qualifier a.b(), and the count becomes 1. The call
   * unwraps to a.b with no count, a.b has qualifier a, and the count becomes 2. Since a is neither
   * a call nor qualified, the method returns false.
   */
  private static boolean isTooLongQualifierChain(@NotNull JSExpression expression) {
    int count = 0;
    while (true) {
      if (expression instanceof JSCallExpression) {
        expression = ((JSCallExpression)expression).getMethodExpression();
      }
      else if (expression instanceof JSQualifiedExpression) {
        expression = ((JSQualifiedExpression)expression).getQualifier();
        if (++count > QUALIFIER_CHAIN_LENGTH_LIMIT) {
          return true;
        }
      }
      else {
        return false;
      }
    }
  }

  /**
   * Equality ignores the type object itself and compares resolved type id, kind flag and context.
   */
  private static final class JSEvaluationResultElementKey {
    private final @NotNull JSResolvedTypeId myTypeId;
    private final boolean myIsAdditionalType;
    private final @NotNull JSEvaluateContext myContext;

    private JSEvaluationResultElementKey(@NotNull JSType type, boolean isAdditionalType, @NotNull JSEvaluateContext context) {
      myTypeId = type.getResolvedTypeId();
      myIsAdditionalType = isAdditionalType;
      myContext = context;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      JSEvaluationResultElementKey that = (JSEvaluationResultElementKey)o;
      return myIsAdditionalType == that.myIsAdditionalType &&
             myTypeId.equals(that.myTypeId) &&
             myContext.equals(that.myContext);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myTypeId, myIsAdditionalType, myContext);
    }
  }
}
