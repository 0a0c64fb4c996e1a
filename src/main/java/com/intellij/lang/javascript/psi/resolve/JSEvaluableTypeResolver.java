package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Unwraps evaluable-only types into the types they stand for. The type of a piece of code is evaluated by the type evaluator
 * of the code's dialect; other evaluable-only types are substituted. Types found are unwrapped again until none is left
 * evaluable-only; a type that cannot be evaluated (its code gone, or met again while it is being evaluated) gives nothing.
 */
public final class JSEvaluableTypeResolver {
  /** The resolver the evaluation cache fills its entries with. */
  public static final JSEvaluableTypeResolver FOR_CACHING = new JSEvaluableTypeResolver(false);

  private final boolean myPassPropertiesOwnerTypes;

  private JSEvaluableTypeResolver(boolean passPropertiesOwnerTypes) {
    myPassPropertiesOwnerTypes = passPropertiesOwnerTypes;
  }

  /** A resolver for a complete evaluation; with passPropertiesOwnerTypes, properties-owner types are passed on as they are. */
  public static @NotNull JSEvaluableTypeResolver complete(boolean passPropertiesOwnerTypes) {
    return new JSEvaluableTypeResolver(passPropertiesOwnerTypes);
  }

  public boolean willPassPropertiesOwnerTypes() {
    return myPassPropertiesOwnerTypes;
  }

  /**
   * The types the type stands for; the type of a piece of code is taken from the evaluation cache. With isAdditionalType, all
   * the types found are additional ones.
   */
  public @NotNull JSTypeEvaluationResult unwrapRecursively(@NotNull JSEvaluableOnlyType type,
                                                           boolean isAdditionalType,
                                                           @NotNull JSEvaluateContext context) {
    if (type instanceof JSPsiBasedTypeOfType) {
      PsiElement element = ((JSPsiBasedTypeOfType)type).getElement();
      JSTypeEvaluationResult result = element != null ? JSEvaluationCache.getElementType(element, context) : null;
      return result != null ? withAdditionalFlag(result, isAdditionalType) : new JSTypeEvaluationResult(List.of());
    }
    return doUnwrapRecursively(type, isAdditionalType, context);
  }

  /** As unwrapRecursively, but the type of a piece of code is evaluated here and now, not taken from the cache. */
  public @NotNull JSTypeEvaluationResult doUnwrapRecursively(@NotNull JSType type,
                                                             boolean isAdditionalType,
                                                             @NotNull JSEvaluateContext context) {
    JSTypeEvaluationResult found;
    if (type instanceof JSPsiBasedTypeOfType) {
      PsiElement element = ((JSPsiBasedTypeOfType)type).getElement();
      if (element == null) return new JSTypeEvaluationResult(List.of());
      JSTypeEvaluator evaluator = JSDialectSpecificHandlersFactory.forElement(element).newTypeEvaluator(context);
      evaluator.evaluateElementTypes(element);
      found = evaluator.getResult();
    }
    else if (type instanceof JSEvaluableOnlyType) {
      JSType substituted = type.substitute();
      if (substituted instanceof JSEvaluableOnlyType) substituted = JSAnyType.get(type.getSource());
      found = new JSTypeEvaluationResult(List.of(new JSEvaluationResultElement(substituted, false, context)));
    }
    else {
      found = new JSTypeEvaluationResult(List.of(new JSEvaluationResultElement(type, false, context)));
    }

    List<JSEvaluationResultElement> results = new ArrayList<>();
    for (JSEvaluationResultElement element : found.getResults()) {
      boolean additional = isAdditionalType || element.isAdditionalType();
      JSType resultType = element.getTypeOrAdditionalType();
      if (resultType instanceof JSEvaluableOnlyType) {
        results.addAll(unwrapRecursively((JSEvaluableOnlyType)resultType, additional, element.getEvaluateContext()).getResults());
      }
      else {
        results.add(new JSEvaluationResultElement(resultType, additional, element.getEvaluateContext()));
      }
    }
    return new JSTypeEvaluationResult(results);
  }

  private static @NotNull JSTypeEvaluationResult withAdditionalFlag(@NotNull JSTypeEvaluationResult result, boolean isAdditionalType) {
    if (!isAdditionalType) return result;
    List<JSEvaluationResultElement> results = new ArrayList<>();
    for (JSEvaluationResultElement element : result.getResults()) {
      results.add(new JSEvaluationResultElement(element.getTypeOrAdditionalType(), true, element.getEvaluateContext()));
    }
    return new JSTypeEvaluationResult(results);
  }
}
