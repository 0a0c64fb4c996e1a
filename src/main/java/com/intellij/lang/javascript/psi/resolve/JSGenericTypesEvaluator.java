package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeEvaluationFunction;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Infers the generic arguments of a function or member type from the place it is used at (call arguments, qualifier, expected
 * type) and applies them. Each dialect's handlers factory gives its own evaluator; the keys below carry the inference state
 * through a type-comparing ProcessingContext.
 */
public interface JSGenericTypesEvaluator {
  /** Candidates collected for the generic parameters while assignability is checked for inference. */
  Key<JSGenericMappings> ourGenericArgumentsMapKey = Key.create("js.generic.arguments.map");
  /** Set when a generic parameter was met in a contravariant position (a parameter of a function type) during inference. */
  Key<Boolean> ourHadContravariantGenerics = Key.create("js.generic.had.contravariant");
  /** The generic parameters of the function whose arguments are inferred, so their constraints can be checked. */
  Key<Supplier<List<JSType>>> genericParametersProvider = Key.create("js.generic.parameters.provider");
  /** Generic parameters whose literal candidates are kept as literals (not widened to their base type). */
  Key<Set<JSTypeGenericId>> nonWideningLiterals = Key.create("js.generic.non.widening.literals");
  /** A generic parameter and the least number of elements (tuple arity) that the call implies for it. */
  Key<Pair<JSTypeGenericId, Integer>> impliedArity = Key.create("js.generic.implied.arity");

  GenericEvaluationContext DEFAULT_CONTEXT = new GenericEvaluationContext(JSExpectedTypeKind.EXPECTED, -1, type -> true, null, null, null);

  static @NotNull JSGenericTypesEvaluator getEvaluator(@Nullable PsiElement context) {
    return JSDialectSpecificHandlersFactory.forElement(context).getGenericTypeEvaluator();
  }

  /**
   * True while generic arguments are being inferred through the given comparing context.
   */
  static boolean isGenericProcessingInProgress(@NotNull ProcessingContext context) {
    return context.get(ourGenericArgumentsMapKey) != null;
  }

  default JSType evaluateGenerics(@Nullable JSType type, @Nullable JSExpression methodExpression, @Nullable PsiElement resolvedFunction) {
    return evaluateGenerics(type, methodExpression, resolvedFunction, DEFAULT_CONTEXT);
  }

  JSType evaluateGenerics(@Nullable JSType type,
                          @Nullable JSExpression methodExpression,
                          @Nullable PsiElement resolvedFunction,
                          @NotNull GenericEvaluationContext context);

  JSType evaluateGenerics(@Nullable JSType type,
                          @NotNull JSCallItem callItem,
                          @Nullable PsiElement resolveResultElement,
                          @NotNull GenericEvaluationContext context);

  /**
   * A function that applies to any type the generics the call binds (qualifier and call-site generics), computing them once.
   */
  @NotNull JSGenericTypeEvaluationFunction getEvaluationFunction(@NotNull JSCallLikeExpression callLikeExpression,
                                                                 @NotNull PsiElement resolvedFunctionOrField,
                                                                 @NotNull GenericEvaluationContext context);

  /**
   * Applies to a member type only the generics its qualifier binds (no inference from the call).
   */
  @NotNull JSType evaluateGenericsFromQualifier(@NotNull JSType type, @NotNull JSExpression qualifier, @NotNull JSExpression methodExpression);

  /**
   * Receives the problems met while generic arguments are inferred (e.g. no best common type of the candidates).
   */
  interface GenericErrorReporter {
    void error(@NotNull @InspectionMessage String message);
  }

  /**
   * The settings of one inference: which generics may be bound, why a type is expected at the place, the argument to leave
   * out (-1: none), the function's generic parameters, the implied arity and where errors go. Each constructor copies a context
   * and replaces one part of it.
   */
  final class GenericEvaluationContext {
    public final @NotNull JSExpectedTypeKind expectedTypeKind;
    public final int paramToSkip;
    public final @NotNull Predicate<JSType> acceptableGenericArguments;
    public final @Nullable Supplier<List<JSType>> genericParametersProvider;
    public final @Nullable Pair<JSTypeGenericId, Integer> impliedArity;
    public final @Nullable GenericErrorReporter reporter;

    private GenericEvaluationContext(@NotNull JSExpectedTypeKind expectedTypeKind,
                                     int paramToSkip,
                                     @NotNull Predicate<JSType> acceptableGenericArguments,
                                     @Nullable Supplier<List<JSType>> genericParametersProvider,
                                     @Nullable Pair<JSTypeGenericId, Integer> impliedArity,
                                     @Nullable GenericErrorReporter reporter) {
      this.expectedTypeKind = expectedTypeKind;
      this.paramToSkip = paramToSkip;
      this.acceptableGenericArguments = acceptableGenericArguments;
      this.genericParametersProvider = genericParametersProvider;
      this.impliedArity = impliedArity;
      this.reporter = reporter;
    }

    public GenericEvaluationContext(@NotNull GenericEvaluationContext context, @NotNull Predicate<JSType> acceptableGenericArguments) {
      this(context.expectedTypeKind, context.paramToSkip, acceptableGenericArguments, context.genericParametersProvider,
           context.impliedArity, context.reporter);
    }

    public GenericEvaluationContext(@NotNull GenericEvaluationContext context,
                                    @NotNull Predicate<JSType> acceptableGenericArguments,
                                    @Nullable Supplier<List<JSType>> genericParametersProvider) {
      this(context.expectedTypeKind, context.paramToSkip, acceptableGenericArguments, genericParametersProvider,
           context.impliedArity, context.reporter);
    }

    public GenericEvaluationContext(@NotNull GenericEvaluationContext context, @Nullable Pair<JSTypeGenericId, Integer> impliedArity) {
      this(context.expectedTypeKind, context.paramToSkip, context.acceptableGenericArguments, context.genericParametersProvider,
           impliedArity, context.reporter);
    }
  }
}
