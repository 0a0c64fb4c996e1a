/*
 * Infers what each generic type parameter stands for at a call site, by matching argument types
 * against parameter types, reducing every generic's candidates to one type, and adding defaults
 * and expectations from the call's return context. The main path runs inferGenericTypesForCall,
 * then doInferParameters, which calls inferGenericArgumentsFromCall; that calls matchGenericTypes
 * for each argument, then widenInferredTypes, then intersectGenericsForCall. matchGenericTypes
 * records candidates by marking acceptable generics as applying and running an assignability
 * check. That check writes into the JSGenericMappings stored in the ProcessingContext. The same
 * ProcessingContext carries the non-widening literal set from the widening step to
 * addTypesForParameter. A second path, evaluateJSGenericsFromQualifier, handles JavaScript
 * generics found through JSGenericsIndex and carries qualifier type arguments up the superclass
 * hierarchy.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.psi.IndexedData;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeIndexerKt;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.stubs.JSGenericsIndex;
import com.intellij.lang.javascript.psi.types.JSAliasTypeImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSCacheableTypeTransformerBase;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContextualUnionType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSRestType;
import com.intellij.lang.javascript.psi.types.JSRestTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSpreadType;
import com.intellij.lang.javascript.psi.types.JSTemplateLiteralType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutionContextImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeWithGenericParameters;
import com.intellij.lang.javascript.psi.types.JSTypeWithWidening;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.lang.javascript.psi.types.TypeScriptConditionalTypeJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.Functions;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.TreeItem;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for inferring JSType generics from call expression
 */
public abstract class JSGenericTypesEvaluatorBase implements JSGenericTypesEvaluator {

  /**
   * Builds a substitution for generics used in an explicit `this` type by matching the qualifier's
   * type against it. Only TypeScriptJSFunctionTypeImpl types are handled. The this type must
   * contain foreign generic parameters; otherwise the result is EMPTY.
   */
  public static @NotNull JSTypeSubstitutor getTypeSubstitutorForExplicitThisParameterType(@NotNull Supplier<? extends JSType> qualifierType,
                                                                                          @Nullable JSFunctionType functionType,
                                                                                          @Nullable PsiElement context,
                                                                                          @NotNull GenericEvaluationContext evaluationContext) {
    if (!(functionType instanceof TypeScriptJSFunctionTypeImpl)) return JSTypeSubstitutor.EMPTY;

    @Nullable JSType definedType = functionType.getThisType();
    // The qualifier supplier is invoked only on this branch, so the qualifier type is never
    // computed when there is nothing to match.
    if (JSTypeUtils.hasForeignGenericParameter(definedType)) {
      return findAndIntersectGenericsTypeValues(qualifierType.get(), definedType, context, evaluationContext);
    }
    return JSTypeSubstitutor.EMPTY;
  }

  /**
   * Returns a mapping function that rewrites a type using the generics of the call's qualifier.
   * For an unqualified call, or a method expression that is not a reference, it is the identity.
   */
  protected @NotNull Function.Mono<JSType> getJSQualifierGenericsRemapper(@Nullable JSExpression methodExpression) {
    if (methodExpression instanceof JSReferenceExpression) {
      JSExpression qualifier = ((JSReferenceExpression)methodExpression).getQualifier();

      if (qualifier != null) {
        // The lambda captures the qualifier expression only; its type is resolved later, and only
        // if evaluateJSGenericsFromQualifier reaches the point where it needs it.
        return type -> evaluateJSGenericsFromQualifier(type, qualifier);
      }
    }
    return Functions.id();
  }

  /**
   * Defaults are applied only when the call has no explicit type arguments, so explicit arguments
   * are never overwritten by defaults.
   */
  protected static @NotNull JSTypeSubstitutor getDefaultTypeSubstitutor(@Nullable JSFunctionType functionType, @NotNull JSCallItem callItem) {
    if (JSTypeUtils.hasTypeArguments(callItem)) {
      return JSTypeSubstitutor.EMPTY;
    }
    return getSubstitutorForDefaultParameters(functionType);
  }

  /**
   * Maps every named type parameter of a declaration to its default type, else its constraint,
   * else the TypeScript unknown type. For example, a function with `<T = string, U extends
   * number>` yields T to string and U to number. A constructor with no type parameters of its own
   * takes those of its containing class, but not of an interface.
   */
  public static @NotNull JSTypeSubstitutor getSubstitutorForDefaultParameters(@NotNull PsiElement typeParametersOwner) {
    if (!(typeParametersOwner instanceof TypeScriptTypeParameterListOwner)) {
      return JSTypeSubstitutor.EMPTY;
    }
    final TypeScriptTypeParameter[] parameters = TypeScriptPsiUtil.getTypeParametersForOwner(typeParametersOwner);
    if (parameters.length == 0) {
      if (typeParametersOwner instanceof JSFunction && ((JSFunction)typeParametersOwner).isConstructor()) {
        JSClass jsClass = JSUtils.getMemberContainingClass(typeParametersOwner);
        if (jsClass != null && !jsClass.isInterface()) {
          // The class goes back through the owner check at the top, so a class that is not a
          // TypeScriptTypeParameterListOwner yields EMPTY.
          return getSubstitutorForDefaultParameters(jsClass);
        }
      }
      return JSTypeSubstitutor.EMPTY;
    }
    JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl();
    for (TypeScriptTypeParameter parameter : parameters) {
      final String name = parameter.getName();
      // A type parameter with no name gets no entry, so its generic stays unsubstituted.
      if (name != null) {
        JSTypeGenericId id = parameter.getGenericId();
        JSType type = getTypeParameterDefaultType(parameter);
        substitutor.put(id, type);
      }
    }
    return substitutor;
  }

  /**
   * Same defaults rule as the PSI variant, but it reads the generic declarations of a TypeScript
   * function type. It has no name check and no constructor-to-class fallback.
   */
  public static @NotNull JSTypeSubstitutor getSubstitutorForDefaultParameters(@Nullable JSFunctionType typeParametersOwner) {
    if (!(typeParametersOwner instanceof TypeScriptJSFunctionTypeImpl)) {
      return JSTypeSubstitutor.EMPTY;
    }
    List<TypeScriptGenericDeclarationTypeImpl> declarations = ((TypeScriptJSFunctionTypeImpl)typeParametersOwner).getGenericDeclarations();
    JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl();
    for (TypeScriptGenericDeclarationTypeImpl parameter : declarations) {
      JSTypeGenericId id = parameter.getGenericId();
      JSType type = getTypeParameterDefaultType(parameter);
      substitutor.put(id, type);
    }

    return substitutor;
  }

  /**
   * Maps each generic that has a constraint to that constraint, with the given substitutor
   * applied. Generics without a constraint get no entry. For example, `<T, K extends keyof T>`
   * with T mapped to Foo gives K mapped to `keyof Foo` and no entry for T.
   */
  public static @NotNull JSTypeSubstitutor getSubstitutorForGenericConstraints(@Nullable JSFunctionType typeParametersOwner,
                                                                               @NotNull JSTypeSubstitutor substitutor) {
    if (!(typeParametersOwner instanceof TypeScriptJSFunctionTypeImpl)) {
      return JSTypeSubstitutor.EMPTY;
    }
    JSTypeSubstitutorImpl result = new JSTypeSubstitutorImpl();
    List<TypeScriptGenericDeclarationTypeImpl> declarations = ((TypeScriptJSFunctionTypeImpl)typeParametersOwner).getGenericDeclarations();
    for (TypeScriptGenericDeclarationTypeImpl parameter : declarations) {
      JSTypeGenericId id = parameter.getGenericId();
      JSType constraintType = parameter.getConstraintType();
      if (constraintType != null) {
        result.put(id, JSTypeUtils.applyGenericArguments(constraintType, substitutor));
      }
    }
    return result;
  }

    /**
     * Walks every nested type of `type` and records, under key ownName, each generic parameter
     * whose id is in `generics`. A null type adds nothing.
     */
    protected static void addGenericDependencyFromType(@NotNull Set<JSTypeGenericId> generics, @NotNull MultiMap<Integer, JSTypeGenericId> results, int ownName, @Nullable JSType type) {
    if (type == null) return;
    type.accept(new JSRecursiveTypeVisitor() {
      @Override
      public void visitJSType(@NotNull JSType type) {
        if (type instanceof JSGenericParameterImpl &&
            generics.contains(((JSGenericParameterImpl)type).getGenericId())) {
          results.putValue(ownName, ((JSGenericParameterImpl)type).getGenericId());
        }
        super.visitJSType(type);
      }
    });
  }

  /**
   * Returns a permutation of argument indices 0..argumentsLength-1 so that arguments whose
   * parameter types share generics are grouped. Each index starts in its own position. Indices
   * with no parameter, or whose parameter mentions none of `generics`, have an empty dependency
   * set.
   */
  protected static Integer @NotNull [] reorderByDependencies(int argumentsLength,
                                                            @NotNull List<? extends JSType> parameterTypes,
                                                            @NotNull Set<JSTypeGenericId> generics) {
    Integer[] result = new Integer[argumentsLength];

    MultiMap<Integer, JSTypeGenericId> results = new MultiMap<>();
    for (int i = 0; i < argumentsLength; i++) {
      result[i] = i;

      if (i < parameterTypes.size()) {
        addGenericDependencyFromType(generics, results, i, parameterTypes.get(i));
      }
    }

    // Comparator: equal dependency sets compare as 0, and the stable sort keeps their original
    // order. Otherwise r1 sorts first when it shares any generic with r2. When both sets are
    // disjoint, r1 sorts after r2, so an empty set always sorts after a non-empty one.
    Arrays.sort(result, (r1, r2) -> {
      Collection<JSTypeGenericId> all1 = results.get(r1);
      Collection<JSTypeGenericId> all2 = results.get(r2);

      if (all1.equals(all2)) return 0;
      return ContainerUtil.exists(all1, i -> all2.contains(i)) ? -1 : 1;
    });

    return result;
  }

  /**
   * Fallback order for a declared generic is its default, then its constraint, then TypeScript
   * unknown. For example, `<T extends string>` with no default yields string.
   */
  protected static @NotNull JSType getTypeParameterDefaultType(@NotNull TypeScriptGenericDeclarationTypeImpl parameter) {
    JSType defaultType = parameter.getDefaultType();
    if (defaultType == null) defaultType = parameter.getConstraintType();
    return defaultType == null ? JSUnknownType.TS_INSTANCE : defaultType;
  }

  /**
   * Same fallback as above for a PSI type parameter, converting the chosen TypeScriptType to a
   * JSType.
   */
  public static @NotNull JSType getTypeParameterDefaultType(@NotNull TypeScriptTypeParameter parameter) {
    TypeScriptType defaultType = parameter.getDefault();
    if (defaultType == null) defaultType = parameter.getTypeConstraint();
    return defaultType == null ? JSUnknownType.TS_INSTANCE : defaultType.getJSType();
  }

  /**
   * False for null and for utility types, except that array and function types still count as able
   * to carry generics.
   */
  @Contract("null->false")
  protected static boolean canHaveGenericParameters(@Nullable JSType type) {
    return type != null &&
           (!(type instanceof JSUtilType) ||
            type instanceof JSArrayType ||
            type instanceof JSFunctionType);
  }

  /**
   * Returns the generic substitution for one call. Defaults are seeded first when no argument is
   * being skipped. Inferred values then override them per key. Finally each value is resolved
   * against the other values.
   */
  protected @NotNull JSTypeSubstitutor inferGenericTypesForCall(@Nullable JSFunctionType jsFunctionType,
                                                                @NotNull JSCallItem callItem,
                                                                @NotNull GenericEvaluationContext context,
                                                                @NotNull Collection<JSTypeGenericId> explicitArguments) {
    JSTypeSubstitutorImpl result = new JSTypeSubstitutorImpl();

    // paramToSkip is -1 for an ordinary evaluation; any other value means a contextual evaluation
    // across overloads, where defaults are not seeded.
    if (context.paramToSkip == -1) {
      result.putAll(getDefaultTypeSubstitutor(jsFunctionType, callItem));
    }

    // For a non-`new` TypeScript call whose generics are all given explicitly, nothing remains to
    // infer, so only the defaults are returned.
    if (jsFunctionType instanceof JSTypeWithGenericParameters &&
        !callItem.isNewExpression() &&
        jsFunctionType.isTypeScript()) {
      Set<JSTypeGenericId> names = ((JSTypeWithGenericParameters)jsFunctionType).getGenericIds();
      if (explicitArguments.containsAll(names)) return result;
    }

    boolean isContextualWithOverloads = context.paramToSkip != -1;

    if (jsFunctionType != null) {
      // collect argument types from method call
      List<JSType> argumentTypes =
        callItem.getArgumentTypes(JSPsiBasedTypeOfType.getArgumentTypeFactory(isContextualWithOverloads));

      // collect parameter types of the method
      List<JSType> parameterTypes = getParameterTypesForInference(jsFunctionType.getParameters(), argumentTypes.size());

      // Inference considers only generic parameters that were not supplied explicitly; every
      // non-generic type is rejected by this predicate.
      Predicate<JSType> condition = getExcludeExplicitArgumentsCondition(explicitArguments);
      doInferParameters(jsFunctionType, callItem, new GenericEvaluationContext(context, condition), result, argumentTypes, parameterTypes);
    }

    // Resolves values that mention other inferred generics. For example, T to `U[]` and U to
    // string gives T to `string[]`. The copy has the current key mapped to null, so a value is not
    // substituted into itself.
    for (JSTypeGenericId key : result.keys()) {
      JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl(result);
      substitutor.put(key, null);

      result.put(key, JSTypeUtils.applyGenericArguments(result.get(key), substitutor));
    }
    return result;
  }

  /**
   * Runs the inference steps in a fixed order. First, argument matching collects raw candidates.
   * Next, the expected return type fills generics the arguments did not bind. Then literal
   * candidates are widened. Last, candidates are reduced to one type per generic.
   */
  private void doInferParameters(@NotNull JSFunctionType jsFunctionType,
                                 @NotNull JSCallItem callItem,
                                 @NotNull GenericEvaluationContext evaluationContext,
                                 @NotNull JSTypeSubstitutorImpl result,
                                 @NotNull List<JSType> argumentTypes,
                                 @NotNull List<JSType> parameterTypes) {
    // preliminary inference from arguments
    JSGenericMappings genericArguments = inferGenericArgumentsFromCall(argumentTypes, parameterTypes, evaluationContext.paramToSkip, jsFunctionType, evaluationContext, evaluationContext.paramToSkip != -1, callItem, evaluationContext.expectedTypeKind.increaseInferenceDepth());
    // This mapping is mutated in place by widenInferredTypes below. The return-type step only
    // considers generics that are not already keys here, so the two sources do not compete.
    MultiMap<JSTypeGenericId, JSType> mapping = genericArguments.getMapping();

    // inference from the return expected type
    result.putAll(getTypeSubstitutorForReturnType(jsFunctionType, callItem,
                                                  evaluationContext.acceptableGenericArguments.and(
                                                    type -> !(type instanceof JSGenericParameterImpl) || !mapping.containsKey(((JSGenericParameterImpl)type).getGenericId())),
                                                  evaluationContext.expectedTypeKind.increaseInferenceDepth()));

    // One ProcessingContext is shared by widening and intersection: widenInferredTypes stores the
    // non-widening literal ids in it, and addTypesForParameter reads them.
    ProcessingContext processingContext = JSTypeComparingContextService.createProcessingContextWithCache(callItem.getPsiContext());

    // Widening is skipped for contextual overload evaluation, so literal candidates reach the
    // intersection unchanged there.
    if (evaluationContext.paramToSkip == -1) {
      // widening literal types to base (String, Number) types if need be
      widenInferredTypes(mapping, parameterTypes, jsFunctionType, callItem, processingContext);
    }

    // Argument-based results are put last, so for any generic found both ways they replace the
    // return-type values.
    result.putAll(intersectGenericsForCall(genericArguments, callItem.getPsiContext(), evaluationContext.reporter, processingContext));
  }

  /**
   * The predicate accepts only a generic parameter whose id is absent from explicitArguments.
   */
  public static @NotNull Predicate<JSType> getExcludeExplicitArgumentsCondition(@NotNull Collection<JSTypeGenericId> explicitArguments) {
    return type -> type instanceof JSGenericParameterImpl && !explicitArguments.contains(((JSGenericParameterImpl)type).getGenericId());
  }

  /**
   * Matches the call's expected type against the function's return type to bind generics, but only
   * when the call has no type arguments. The return type must also contain a generic accepted by
   * `condition`. Code-based return types are never used. If no expected type is found, the match
   * yields EMPTY.
   */
  protected @NotNull JSTypeSubstitutor getTypeSubstitutorForReturnType(@NotNull JSFunctionType jsFunctionType,
                                                                       @NotNull JSCallItem callItem,
                                                                       @NotNull Predicate<? super JSType> condition,
                                                                       JSExpectedTypeKind expectedTypeKind) {
    JSType returnType = jsFunctionType.getReturnType();
    if (returnType instanceof JSCodeBasedType) return JSTypeSubstitutor.EMPTY;
    if (callItem.getTypeArguments().length == 0 && JSTypeUtils.hasTypes(returnType, condition)) {
      PsiElement expression = callItem.getPsiContext();
      // An expected type is looked up only when the call's PSI context is an expression; otherwise
      // null is passed and nothing is inferred.
      @Nullable JSType expectedType =
        expression instanceof JSExpression ? JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)expression, expectedTypeKind.increaseInferenceDepth()) : null;
      return findAndIntersectGenericsTypeValues(expectedType, returnType, callItem.getPsiContext());
    }
    else {
      return JSTypeSubstitutor.EMPTY;
    }
  }

    /**
     * Lists one simple type per declared parameter, possibly null, then pads with the rest
     * parameter's type up to the argument count. For example, `(a: T, ...r: U[])` with 4 arguments
     * gives [T, U[], U[], U[]]. Without a rest parameter there is no padding, and surplus
     * arguments have no parameter type.
     */
    private static @NotNull List<JSType> getParameterTypesForInference(@NotNull List<? extends JSParameterItem> parameters,
                                                                    int argumentsLength) {
    List<JSType> parameterTypes = new SmartList<>();
    JSType restParameterType = null;
    for (JSParameterItem parameter : parameters) {
      JSType parameterType = parameter.getSimpleType();
      parameterTypes.add(parameterType);
      if (parameter.isRest()) {
        // If several parameters were flagged rest, the last one wins.
        restParameterType = parameterType;
      }
    }
    if (restParameterType != null && argumentsLength > parameterTypes.size()) {
      for (int i = parameterTypes.size(); i < argumentsLength; i++) {
        parameterTypes.add(restParameterType);
      }
    }
    return parameterTypes;
  }

  /**
   * Reduces the collected candidates to one type per generic, using the rules in
   * addTypesForParameter.
   */
  private static JSTypeSubstitutor intersectGenericsForCall(@NotNull JSGenericMappings applyingContext,
                                                            @Nullable PsiElement context,
                                                            @Nullable GenericErrorReporter reporter,
                                                            @NotNull ProcessingContext processingContext) {
    // all potentially applicable type values for generics are collected,
    // but what is the best common type for them? that's the question
    MultiMap<JSTypeGenericId, JSType> mapping = applyingContext.getMapping();
    // Only this pass gets the reporter; the deep mapping below is intersected silently.
    JSTypeSubstitutorImpl result = intersectGenerics(mapping, processingContext, reporter, context);

    for (Map.Entry<JSTypeGenericId, Collection<JSType>> entry : mapping.entrySet()) {
      JSTypeGenericId key = entry.getKey();
      // Generics for which no value was chosen stay absent; the literal rule below does not create
      // them.
      if (!result.containsId(key)) {
        continue;
      }

      Collection<JSType> types = entry.getValue();
      // When every candidate is a literal, the generic becomes their union instead of a single
      // best type. For example, candidates 'a' and 'b' give `'a' | 'b'`.
      if (types != null && ContainerUtil.and(types, t -> t instanceof JSLiteralType)) {
        result.put(key, JSCompositeTypeFactory.createUnionType(JSTypeSourceFactory.createTypeSource(context, true), new ArrayList<>(types)));
      }
    }

    // Values found in nested positions are intersected separately and then substituted into every
    // top-level result.
    JSTypeSubstitutor deepSubstitutor = intersectGenerics(applyingContext.getDeepMapping(), processingContext, null, context);
    for (JSTypeGenericId key : result.keys()) {
      result.put(key, JSTypeUtils.applyGenericArguments(result.get(key), deepSubstitutor));
    }
    return result;
  }

  /**
   * Reduces each generic's candidate list to a single type. A generic for which
   * addTypesForParameter chooses nothing gets no entry.
   */
  protected static @NotNull JSTypeSubstitutorImpl intersectGenerics(@NotNull MultiMap<JSTypeGenericId, JSType> map, @NotNull ProcessingContext processingContext,
                                                              @Nullable GenericErrorReporter reporter,
                                                              @Nullable PsiElement context) {
    JSTypeSubstitutorImpl result = new JSTypeSubstitutorImpl();
    for (Map.Entry<JSTypeGenericId, Collection<JSType>> entry : map.entrySet()) {
      Collection<JSType> rawTypes = entry.getValue();
      assert !rawTypes.isEmpty();
      JSTypeGenericId parameterName = entry.getKey();
      addTypesForParameter(rawTypes, parameterName, result, processingContext, reporter, context);
    }
    return result;
  }

  /**
   * Chooses one type for a generic from several candidates and may report an error. Null and
   * undefined candidates are set aside and re-added as union members to whichever type is chosen.
   * Generic parameters among the candidates are ignored unless nothing else is left.
   */
  private static void addTypesForParameter(@NotNull Collection<JSType> rawTypes,
                                           @NotNull JSTypeGenericId parameterId,
                                           @NotNull JSTypeSubstitutorImpl result,
                                           @NotNull ProcessingContext processingContext,
                                           @Nullable GenericErrorReporter reporter,
                                           @Nullable PsiElement context) {
    if (rawTypes.isEmpty()) return;
    // A single candidate is used as is, even a generic parameter or null/undefined.
    if (rawTypes.size() == 1) {
      result.put(parameterId, ContainerUtil.getFirstItem(rawTypes));
      return;
    }

    boolean hasImplicitly = checkImplicitFlags(rawTypes);
    // Drops generic parameters, nulls and null/undefined types. A non-contextual union loses its
    // nullable members, and is dropped when nothing but never remains.
    List<JSType> typesWithoutGenerics = ContainerUtil.mapNotNull(rawTypes, el -> {
      if (el instanceof JSGenericParameterImpl || el == null || JSTypeUtils.isNullOrUndefinedType(el)) return null;
      if (el instanceof JSUnionType && !(el instanceof JSContextualUnionType)) {
        JSType optimized = JSTypeUtils.removeNullableComponents((JSUnionType)el);
        if (optimized instanceof TypeScriptNeverType) return null;
        return optimized;
      }
      return el;
    });

    // Collects null/undefined candidates and the null/undefined members of non-contextual unions,
    // to be added back to the chosen type.
    List<JSType> nullOrUndefined = ContainerUtil.flatMap(rawTypes, el -> {
      if (JSTypeUtils.isNullOrUndefinedType(el)) return Collections.singletonList(el);
      if (el instanceof JSUnionType && !(el instanceof JSContextualUnionType)) {
        return ContainerUtil.filter(((JSUnionType)el).getTypes(), t -> JSTypeUtils.isNullOrUndefinedType(t));
      }
      return Collections.emptyList();
    });

    // When every candidate was filtered out, the raw list is united instead, generics and
    // nullables included.
    List<JSType> typesToUnite = typesWithoutGenerics.isEmpty() ? new ArrayList<>(rawTypes)
                                                               : typesWithoutGenerics;
    JSType type = uniteTypes(typesToUnite, processingContext);
    if (type != null) {
      // For example, candidates string and `string | null` give typesToUnite [string, string] and
      // nullOrUndefined [null], so the result is `string | null`.
      result.put(parameterId, JSCompositeTypeFactory.createUnionType(type.getSource(), ContainerUtil.prepend(nullOrUndefined, type)));
      return;
    }

    // With no common type and any loosely typed candidate, the generic is left without a value
    // rather than guessed.
    if (hasImplicitly) return;
    if (typesWithoutGenerics.isEmpty()) {
      // Only nullable candidates remain. They become the value unless a generic parameter was
      // among the candidates.
      if (!nullOrUndefined.isEmpty() && !ContainerUtil.exists(rawTypes, t -> t instanceof JSGenericParameterImpl)) {
        result.put(parameterId, JSCompositeTypeFactory.createUnionType(nullOrUndefined.get(0).getSource(), nullOrUndefined));
      }
      return;
    }

    // in TypeScript, array, tuple and record types declared inside the call are united
    if (context != null && DialectDetector.isTypeScript(context) && typesWithoutGenerics.size() > 1
        && ContainerUtil.and(typesWithoutGenerics, t -> (t instanceof JSArrayType || t instanceof JSTupleType || t instanceof JSRecordType) &&
                                                        t.getSourceElement() != null && PsiTreeUtil.isAncestor(context, t.getSourceElement(), true))) {

      JSTypeSource typeSource = new JSTypeSource(context, JSTypeSource.SourceLanguage.TS, true);
      result.put(parameterId,
                 JSCompositeTypeFactory.createUnionType(typeSource, ContainerUtil.concat(typesWithoutGenerics, nullOrUndefined)));
    }
    else {
      // Otherwise the first non-generic candidate, plus any null/undefined, is used. The error
      // below is still reported when there were several.
      result.put(parameterId, JSCompositeTypeFactory.createUnionType(typesWithoutGenerics.get(0).getSource(),
                                                                     ContainerUtil.prepend(nullOrUndefined, typesWithoutGenerics.get(0))));
    }

    // The error is suppressed for a generic registered as non-widening whose candidates are all
    // literals; a literal union is expected there.
    Set<JSTypeGenericId> nonWideningLiterals = processingContext.get(JSGenericTypesEvaluator.nonWideningLiterals);
    if (nonWideningLiterals != null && nonWideningLiterals.contains(parameterId) &&
        ContainerUtil.all(typesToUnite, t -> t instanceof JSLiteralType)) {
      return;
    }
    if (reporter != null && typesWithoutGenerics.size() > 1) {
      reporter.error(JavaScriptBundle.message("typescript.validation.cannot.find.best.common.type"));
    }
  }

  /**
   * Returns true as soon as any candidate's valuable type is missing or does not come from a
   * strict source.
   */
  private static boolean checkImplicitFlags(@NotNull Collection<? extends JSType> types) {
    boolean hasImplicitly = false;
    for (JSType type : types) {
      JSType valuableType = JSTypeUtils.getValuableType(type);
      if (valuableType == null || !valuableType.isSourceStrict()) {
        hasImplicitly = true;
        break;
      }
    }
    return hasImplicitly;
  }

  /**
   * Returns one candidate that can hold all the others, or null if two candidates are not
   * assignable either way. An any candidate wins at once. Null candidates and loosely sourced
   * TypeScript types are skipped. If all are skipped, the result is null.
   */
  private static @Nullable JSType uniteTypes(@NotNull List<? extends JSType> types, @Nullable ProcessingContext context) {
    int size = types.size();
    if (size == 1) return types.get(0);
    for (JSType type : types) {
      if (type instanceof JSAnyType) return type;
    }

    JSType unionCandidate = null;
    boolean isCandidateFromAnonymousFunction = false;
    for (JSType type : types) {
      if (type == null || !isAcceptableBySourceStrictness(type)) continue;
      if (unionCandidate == null) {
        unionCandidate = type;
        isCandidateFromAnonymousFunction = isComingFromAnonymousFunction(unionCandidate);
        continue;
      }
      if (type == unionCandidate) continue;

      // The current candidate is kept when it accepts the new type, unless it comes from an
      // untyped function's parameter list.
      boolean isCandidateContainsCurrent = unionCandidate.isDirectlyAssignableType(type, context);
      if (isCandidateContainsCurrent && !isCandidateFromAnonymousFunction) {
        continue;
      }

      boolean isCurrentContainsCandidate = type.isDirectlyAssignableType(unionCandidate, context);
      if (!isCandidateContainsCurrent && !isCurrentContainsCandidate) {
        // Types not assignable in either direction have no common type, so the whole unification
        // fails.
        return null;
      }

      // Scores give 1 for accepting the other type and 3 for not coming from an untyped function,
      // so a typed source outranks mere containment. For example, candidate 1 (score 3) against
      // number: number accepts 1, scoring 4, and replaces it.
      int candidateScore = (isCandidateContainsCurrent ? 1 : 0) + (isCandidateFromAnonymousFunction ? 0 : 3);
      int currentScore = (isCurrentContainsCandidate ? 1 : 0) + (isComingFromAnonymousFunction(type) ? 0 : 3);
      boolean isCurrentFromAnonymousFunction = isComingFromAnonymousFunction(type);
      if (currentScore > candidateScore) {
        unionCandidate = type;
        isCandidateFromAnonymousFunction = isCurrentFromAnonymousFunction;
      }
    }
    return unionCandidate;
  }

  /**
   * True when the type's source element lies in a parameter list in which no parameter has a type
   * annotation. An empty list also qualifies. A type with no enclosing parameter list yields
   * false.
   */
  private static boolean isComingFromAnonymousFunction(@NotNull JSType type) {
    JSParameterList parameterList = PsiTreeUtil.getContextOfType(type.getSourceElement(), JSParameterList.class);
    if (parameterList == null) return false;
    return ContainerUtil.and(parameterList.getParameters(), p -> p.getTypeElement() == null);
  }

  /**
   * Types not sourced from TypeScript always pass. TypeScript types pass only when their valuable
   * type comes from a strict source.
   */
  private static boolean isAcceptableBySourceStrictness(@NotNull JSType type) {
    return !type.getSource().isTypeScript() || JSTypeUtils.getValuableType(type).isSourceStrict();
  }

  /**
   * Gets the start data path for generic resolution via Substitutor of types
   *
   * @param argumentTypes argument types of the function
   * @param parameterTypes parameter types of the function
   * @param callArgumentToSkip index of the argument to skip
   * @param jsFunctionType function to analyze
   * @param evaluationContext generic evaluation context for analysis
   */
  protected static @NotNull JSGenericMappings inferGenericArgumentsFromCall(@NotNull List<? extends JSType> argumentTypes,
                                                                        @NotNull List<? extends JSType> parameterTypes,
                                                                        int callArgumentToSkip,
                                                                        @NotNull JSFunctionType jsFunctionType,
                                                                        @NotNull GenericEvaluationContext evaluationContext,
                                                                        boolean isContextualWithOverloads,
                                                                        @Nullable JSCallItem callItem,
                                                                        JSExpectedTypeKind expectedTypeKind) {
    // Wraps each argument type in a lazy supplier, so costly argument types are computed only for
    // parameters that need them.
    List<Supplier<JSType>> argumentProviders = ContainerUtil.map(argumentTypes, argumentType -> () -> {
      // One level before the depth limit, the raw argument type is returned without contextual
      // mapping.
      if (expectedTypeKind.increaseInferenceDepth().isInferenceDepthExceeded()) {
        return argumentType;
      }

      // For contextual overload evaluation, each argument is re-evaluated against this particular
      // signature.
      JSType result = isContextualWithOverloads
                      ? TypeScriptSignatureChooser
                        .mapContextualTypeForOverload(argumentType, jsFunctionType, callItem, expectedTypeKind)
                      : argumentType;

      // psi-based types are substituted while checking assignability
      JSTypeSubstitutionContextImpl context = new JSTypeSubstitutionContextImpl();
      // The flag marks the substitution as part of an assignability check; only typeof-style PSI
      // types are substituted with it.
      context.putUserData(JSTypeBaseImpl.IS_CHECKING_ASSIGNABILITY, true);
      return result instanceof JSPsiBasedTypeOfType ? result.substitute(context) : result;
    });

    // At the depth limit an empty mapping is returned and no supplier is ever invoked.
    return expectedTypeKind.isInferenceDepthExceeded() ? new JSGenericMappings() :
           inferGenericArgumentsFromCall(parameterTypes, argumentProviders, callArgumentToSkip, jsFunctionType,
                                         callItem != null ? callItem.getPsiContext() : null,
                                         evaluationContext);
  }

  /**
   * Widens inferred literal types to their base types
   *
   * @param inferred     inferred types mapping
   * @param actualParameters types of parameters used at call
   * @param resolvedFunction resolved function whose return type is checked
   * @param callItem call expression used to infer
   * @param processingContext processingContext for type inference
   */
  public static @NotNull MultiMap<JSTypeGenericId, JSType> widenInferredTypes(@NotNull MultiMap<JSTypeGenericId, JSType> inferred,
                                                                         @NotNull List<? extends JSType> actualParameters,
                                                                         @Nullable JSFunctionType resolvedFunction,
                                                                         @Nullable JSCallItem callItem,
                                                                         @NotNull ProcessingContext processingContext) {

    // Mutates `inferred` in place and returns the same map. Only generics that appear in the
    // call's parameter types are considered.
    if (inferred.isEmpty()) return inferred;

    JSType returnType = resolvedFunction != null ? resolvedFunction.getReturnType() : null;

    // Generics that the return type exposes at top level keep their literal candidates, so for a
    // function `<T>(x: T): T` called with 'a', T stays 'a'.
    JSType returnTypeSubstitute = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(returnType);
    returnTypeSubstitute = JSTypeUtils.unwrapType(returnTypeSubstitute);
    Set<JSTypeGenericId> returnIds = ContainerUtil.map2Set(getTopLevelGenerics(returnTypeSubstitute), g -> g.getGenericId());

    // Collects generics that parameters use directly, whether bare, as a rest element, or inside
    // unions, intersections, tuples or template literals. Generics nested deeper, such as in
    // `T[]`, are not collected.
    Set<JSGenericParameterType> parameterTypes = StreamEx.of(actualParameters)
                                              .nonNull()
                                              .map(el -> extractGenericsForParameterType(el))
                                              .flatMap(Collection::stream)
                                              .toSet();

    Set<JSTypeGenericId> excludedFromWideningByContextType = null;

    for (JSGenericParameterType parameterType : parameterTypes) {
      JSTypeGenericId id = parameterType.getGenericId();

      if (!inferred.containsKey(id)) continue;

      Collection<JSType> types = inferred.get(id);

      JSType constraintType = parameterType.getConstraintType();
      // Generics with an evaluable constraint are left untouched.
      if (constraintType instanceof JSEvaluableType) continue;

      // A constraint such as `T extends string` keeps literals. The id is recorded as non-widening
      // in the shared context, and each widenable candidate is copied with widening turned off.
      if (JSTypeUtils.containsLiteralOrEnumOrPrimitiveTypes(constraintType)) {
        Set<JSTypeGenericId> nonWideningLiterals = processingContext.get(JSGenericTypesEvaluator.nonWideningLiterals);
        if (nonWideningLiterals == null) {
          nonWideningLiterals = new HashSet<>();
          processingContext.put(JSGenericTypesEvaluator.nonWideningLiterals, nonWideningLiterals);
        }
        nonWideningLiterals.add(id);

        List<JSType> newTypes = ContainerUtil.map(types, t -> {
          if (t instanceof JSTypeWithWidening && ((JSTypeWithWidening)t).allowWidening()) {
            return ((JSTypeWithWidening)t).copyWithAllowWidening(false);
          }
          return t;
        });
        inferred.put(id, newTypes);
        continue;
      }

      // Returned generics keep their literals, as noted above.
      if (returnIds.contains(id)) continue;

      List<JSType> newTypes = new ArrayList<>(types.size());

      boolean hasWiden = false;
      for (JSType type : types) {
        boolean isConst = parameterType instanceof TypeScriptGenericParameterImpl && ((TypeScriptGenericParameterImpl)parameterType).isConst();
        // Literal widening, for example 'a' to string or 1 to number, is skipped for const type
        // parameters.
        JSType widen = isConst ? type : JSTypeUtils.widenLiteralTypes(type);

        if (type != widen) {
          // The expected-type exclusions are computed once, lazily, and only when some candidate
          // would actually change.
          if (excludedFromWideningByContextType == null) {
            excludedFromWideningByContextType = calcExcludedFromWideningByContextType(callItem, returnType);
          }

          // A generic whose literal is required by the expected type keeps its original candidate.
          if (!excludedFromWideningByContextType.contains(id)) {
            hasWiden = true;
            type = widen;
          }
        }
        newTypes.add(type);
      }
      // The entry is rewritten only when at least one candidate was widened.
      if (!hasWiden) continue;

      inferred.put(id, newTypes);
    }
    return inferred;
  }

  /**
   * Returns generic parameters used at the top of a parameter type, looking through a rest
   * wrapper. A type with none yields an empty list.
   */
  private static @NotNull List<JSGenericParameterType> extractGenericsForParameterType(@NotNull JSType type) {
    if (type instanceof JSRestType) type = ((JSRestType)type).getInnerType();
    if (type instanceof JSGenericParameterType) return Collections.singletonList((JSGenericParameterType)type);
    if (type instanceof JSUnionOrIntersectionType) {
      return ContainerUtil.filterIsInstance(((JSUnionOrIntersectionType)type).getTypes(), JSGenericParameterType.class);
    }
    if (type instanceof JSTupleType) {
      return ContainerUtil.filterIsInstance(((JSTupleType)type).getTypes(), JSGenericParameterType.class);
    }
    if (type instanceof JSTemplateLiteralType) {
      return ContainerUtil.filterIsInstance(((JSTemplateLiteralType)type).getTypes(), JSGenericParameterType.class);
    }

    return Collections.emptyList();
  }

  /**
   * Finds generics of a generic return type whose literals must survive, because the expected type
   * at the call has a literal, enum or primitive argument in the same position. For example,
   * return `Box<T>` with expected `Box<'a' | 'b'>` excludes T. Only JSCallExpression calls are
   * considered.
   */
  private static @NotNull Set<JSTypeGenericId> calcExcludedFromWideningByContextType(@Nullable JSCallItem callItem,
                                                                                    @Nullable JSType returnType) {
    if (returnType == null) return Collections.emptySet();
    JSCallExpression callExpression = ObjectUtils.tryCast(callItem, JSCallExpression.class);
    if (callExpression == null) return Collections.emptySet();
    // An array return type is compared in its generic form, so `T[]` lines up with an expected
    // `Array<...>`.
    returnType = (returnType instanceof JSArrayType) ? ((JSArrayType)returnType).asGenericType() : returnType;

    if (returnType instanceof JSGenericTypeImpl) {
      final JSGenericTypeImpl genericReturnType = (JSGenericTypeImpl)returnType;
      final JSType expectedType = JSDialectSpecificHandlersFactory.findExpectedType(callExpression, JSExpectedTypeKind.WIDENING);

      // The expected type is taken through one alias level, and its array form is normalized the
      // same way.
      JSType aliasExpandedExpectedType = expectedType instanceof JSAliasTypeImpl ? ((JSAliasTypeImpl)expectedType).getAlias() : expectedType;
      aliasExpandedExpectedType = aliasExpandedExpectedType instanceof JSArrayType ? ((JSArrayType)aliasExpandedExpectedType).asGenericType() : aliasExpandedExpectedType;

      if (!(aliasExpandedExpectedType instanceof JSGenericTypeImpl)) {
        return Collections.emptySet();
      }
      // The expected type must have the same generic base type; otherwise nothing is excluded.
      if (!((JSGenericTypeImpl)aliasExpandedExpectedType).getType().isEquivalentTo(genericReturnType.getType(), null)) {
        return Collections.emptySet();
      }

      List<JSType> arguments = genericReturnType.getArguments();
      List<JSType> expectedArgs = ((JSGenericTypeImpl)aliasExpandedExpectedType).getArguments();
      HashSet<JSTypeGenericId> result = new HashSet<>();
      // Arguments are paired by position up to the shorter list; extra ones on either side are
      // ignored.
      for (int i = 0; i < Math.min(arguments.size(), expectedArgs.size()); i++) {
        final JSType argument = arguments.get(i);
        final JSType expectedArgument = expectedArgs.get(i);
        if (argument instanceof JSGenericParameterType &&
            JSTypeUtils.containsLiteralOrEnumOrPrimitiveTypes(expectedArgument)) {
          result.add(((JSGenericParameterType)argument).getGenericId());
        }
      }
      return result;
    }
    return Collections.emptySet();
  }

  /**
   * When the last parameter type is a rest of a bare generic, returns that generic with the number
   * of arguments that fall into the rest; otherwise null. For example, three declared parameters
   * and 5 arguments give argCount min(2, 5) = 2, so 3. One argument gives 0.
   */
  @Nullable
  public static Pair<JSTypeGenericId, Integer> calculateImpliedArity(@Nullable JSFunctionType jsFunctionType,
                                                                     @NotNull List<? extends JSType> parameterTypes,
                                                                     int argumentsSize) {
    JSType item = ContainerUtil.getLastItem(parameterTypes);
    if (item instanceof JSRestType) {
      JSType type = ((JSRestType)item).getInnerType();
      if (type instanceof JSGenericParameterType) {
        // The declared parameter count comes from the function type when present, otherwise from
        // parameterTypes, which may already be padded.
        int size = jsFunctionType != null ? jsFunctionType.getParameters().size() : parameterTypes.size();
        int argCount = Math.min(size - 1, argumentsSize);

        return Pair.create(((JSGenericParameterType)type).getGenericId(), argumentsSize - argCount);
      }
    }
    return null;
  }

    /**
     * Gets the start data path for generic resolution via Substitutor of types
     *
     * @param parameterTypes parameter types of the function
     * @param arguments      supplier for argument types of the function
     * @param callArgumentToSkip index of the argument to skip
     * @param jsFunctionType function to analyze
     * @param context        context element for the processing context
     * @param evaluationContext generic evaluation context for analysis
     */
  public static @NotNull JSGenericMappings inferGenericArgumentsFromCall(@NotNull List<? extends JSType> parameterTypes,
                                                                        @NotNull List<? extends Supplier<JSType>> arguments,
                                                                        int callArgumentToSkip,
                                                                        @Nullable JSFunctionType jsFunctionType,
                                                                        @Nullable PsiElement context,
                                                                        @NotNull GenericEvaluationContext evaluationContext) {
    // parameters are sorted by dependencies
    Set<JSTypeGenericId> generics =
      jsFunctionType instanceof JSTypeWithGenericParameters ? ((JSTypeWithGenericParameters)jsFunctionType).getGenericIds()
                                                            : Collections.emptySet();

    // Iteration follows the reordered indices, so `j` is the real argument and parameter position
    // and `i` is only the step count.
    Integer[] newIndices = reorderByDependencies(arguments.size(), parameterTypes, generics);
    JSGenericMappings applyingContext = new JSGenericMappings();
    ProcessingContext processingContext = JSTypeComparingContextService.createProcessingContextWithCache(context);
    processingContext.put(genericParametersProvider, evaluationContext.genericParametersProvider);

    for (int i = 0; i < arguments.size(); i++) {
      int j = newIndices[i];
      // The skipped argument contributes nothing; this is used for contextual overload evaluation.
      if (j == callArgumentToSkip) {
        continue;
      }

      // skipping arguments without parameters
      if (j >= parameterTypes.size()) {
        // This is a break, not a continue: the first reordered index beyond the parameter list
        // ends matching for every later entry in the order as well.
        break;
      }

      JSType paramType = parameterTypes.get(j);
      if (paramType instanceof JSCodeBasedType) {
        //resolve objects and arrow functions lazy
        paramType = paramType.substitute();
      }
      if (paramType instanceof JSClassExpressionType) {
        //class expression is matched as a record type
        paramType = paramType.asRecordType();
      }
      // Only parameters that contain an acceptable generic cause their argument type to be
      // computed.
      if (JSTypeUtils.hasTypes(paramType, evaluationContext.acceptableGenericArguments)) {
        // do not resolve argument type until it's really necessary (e.g. for function expressions)
        JSType exprType = getArgType(arguments, j);

        boolean matchedTuples = false;

        if (paramType instanceof JSRestTypeImpl) {
          JSType tempType = ((JSRestTypeImpl)paramType).getIterableType();
          if (tempType instanceof JSGenericParameterImpl) {
            JSType constraintType = ((JSGenericParameterImpl)tempType).getConstraintType();

            // For example, with `...args: T` and `T extends any[]`, the remaining arguments become
            // one tuple matched against T. Literals are widened unless the rest is const.
            if (constraintType != null && JSTypeUtils.isIterableCollectionType(constraintType)) {
              WidenKind widenKind = ((JSRestTypeImpl)paramType).isConst() ? WidenKind.AS_CONST : WidenKind.WIDEN;
              List<JSType> types = getArgTypesForRestTuple(arguments, newIndices, widenKind, i);

              if (((JSRestTypeImpl)paramType).isConst()) {
                types.stream().map(t -> null == t ? null : JSWidenType.getTypeInConstContext(t,
                                                                                             true,
                                                                                             new JSEvaluateContext(null)));
              }

              JSType tupleType = JSCompositeTypeFactory.createTupleType(paramType.getSource(), types, true,
                                                                        -1, ((JSRestTypeImpl)paramType).isConst());

              matchGenericTypes(applyingContext, processingContext, tupleType, tempType, evaluationContext);

              matchedTuples = true;
            }
          }
          else if (tempType instanceof JSTupleType) {
            // Rest with a tuple type: remaining arguments are used unwidened, truncated to the
            // tuple's maximum length unless unbounded. For example, `[A, B]` with 3 remaining
            // arguments uses the first two.
            List<JSType> types = getArgTypesForRestTuple(arguments, newIndices, WidenKind.NO_WIDENING, i);
            int maxLength = ((JSTupleType)tempType).getMaxLength();
            List<JSType> effectiveTypes = (maxLength == Integer.MAX_VALUE) ? types : types.subList(0, Math.min(maxLength, types.size()));

            JSType tupleType = JSCompositeTypeFactory.createTupleType(paramType.getSource(), effectiveTypes, true, -1, false);

            matchGenericTypes(applyingContext, processingContext, tupleType, tempType, evaluationContext);

            matchedTuples = true;
          }
        }

        if (!matchedTuples) {
          matchGenericTypes(applyingContext, processingContext, exprType, paramType, evaluationContext);
        }
        // A rest tuple has consumed all remaining arguments, so the loop ends after it.
        if (matchedTuples) break;
      }
    }
    return applyingContext;
  }

  /**
   * Collects the types of arguments at reordered positions i through the end, each adjusted by
   * widenKind. A null argument type stays null.
   */
  private static @NotNull List<JSType> getArgTypesForRestTuple(@NotNull List<? extends Supplier<JSType>> arguments, Integer @NotNull [] newIndices,
                                                                @NotNull WidenKind widenKind, int i) {
    List<JSType> types = new ArrayList<>();
    for (int k = i; k < arguments.size(); k++) {
      final JSType argType = getArgType(arguments, newIndices[k]);
      final JSType widenedOrNarrowed;

      if (widenKind == WidenKind.WIDEN) {
        widenedOrNarrowed = JSTypeUtils.widenLiteralTypes(argType);
      }
      else if (widenKind == WidenKind.NO_WIDENING) {
        widenedOrNarrowed = argType;
      }
      else if (widenKind == WidenKind.AS_CONST) {
        widenedOrNarrowed =
          null == argType ? null : JSWidenType.getTypeInConstContext(argType, true, new JSEvaluateContext(null));
      }
      else {
        // Each current WidenKind constant is handled above, so this is reached only for a constant
        // with no branch.
        throw new IllegalArgumentException(String.valueOf(widenKind));
      }

      types.add(widenedOrNarrowed);
    }
    return types;
  }

  /**
   * Evaluates the argument supplier. For a TypeScript type with a source element, the result comes
   * from TypeScriptGenericTypesEvaluator.getExplicitTypeOrAny for that element. Otherwise the
   * evaluated type is returned as is.
   */
  private static @Nullable JSType getArgType(@NotNull List<? extends Supplier<JSType>> arguments, int index) {
    JSType exprType = arguments.get(index).get();
    if (null != exprType && exprType.isTypeScript()) {
      PsiElement sourceElement = exprType.getSource().getSourceElement();
      if (sourceElement != null) {
        return TypeScriptGenericTypesEvaluator.getExplicitTypeOrAny(sourceElement, exprType);
      }
    }
    return exprType;
  }

  /**
   * Gets the type substitutor by two type
   *
   * @param exprType Expression type
   * @param paramType Parameter type
   * @param context context element for the processing context
   */
  public static @NotNull JSTypeSubstitutor findAndIntersectGenericsTypeValues(@Nullable JSType exprType, @Nullable JSType paramType, @Nullable PsiElement context) {
    return findAndIntersectGenericsTypeValues(exprType, paramType, context, JSGenericTypesEvaluator.DEFAULT_CONTEXT);
  }

  /**
   * Matches one type pair and reduces the candidates without reporting errors. A null input, or no
   * generic bound, yields EMPTY.
   */
  public static @NotNull JSTypeSubstitutor findAndIntersectGenericsTypeValues(@Nullable JSType exprType,
                                                                              @Nullable JSType paramType,
                                                                              @Nullable PsiElement context,
                                                                              @NotNull GenericEvaluationContext evaluationContext) {
    if (exprType == null || paramType == null) return JSTypeSubstitutor.EMPTY;
    JSGenericMappings applyingContext = new JSGenericMappings();
    ProcessingContext contextForMatch = JSTypeComparingContextService.createProcessingContextWithCache(context);
    matchGenericTypes(applyingContext, contextForMatch, exprType, paramType, evaluationContext);
    MultiMap<JSTypeGenericId, JSType> generics = applyingContext.getMapping();
    if (!generics.isEmpty()) {
      // A new ProcessingContext is used for the intersection rather than the one used for
      // matching.
      ProcessingContext processingContext = JSTypeComparingContextService.createProcessingContextWithCache(context);
      return intersectGenerics(generics, processingContext, null, context);
    }
    return JSTypeSubstitutor.EMPTY;
  }

  /**
   * Collects the type values matched for generics
   *
   * @param exprType Expression type
   * @param paramType Parameter type
   * @param context context element for the processing context
   */
  protected static MultiMap<JSTypeGenericId, JSType> findGenericsTypeValues(@Nullable JSType exprType,
                                                                            @Nullable JSType paramType,
                                                                            @Nullable PsiElement context) {
    // Returns the raw candidates, possibly several per generic, without reducing them. A null
    // input yields an empty map.
    if (exprType == null || paramType == null) return MultiMap.empty();
    JSGenericMappings applyingContext = new JSGenericMappings();
    matchGenericTypes(applyingContext, JSTypeComparingContextService.createProcessingContextWithCache(context), exprType, paramType);
    return applyingContext.getMapping();
  }

  /**
   * Matches two JSType trees and updates the mapping for generic inference
   *
   * @param applyingContext mapping for generic's substitution
   * @param processingContext ProcessingContext for type comparation optimization
   * @param exprType expression type
   * @param paramType parameter type
   */
  public static void matchGenericTypes(@NotNull JSGenericMappings applyingContext,
                                       @NotNull ProcessingContext processingContext,
                                       @Nullable JSType exprType,
                                       @NotNull JSType paramType) {
    // Uses the default evaluation context, so every generic is treated as acceptable according to
    // that context.
    matchGenericTypes(applyingContext, processingContext, exprType, paramType,
                      JSGenericTypesEvaluator.DEFAULT_CONTEXT);
  }

  /**
   * Records generic candidates from exprType into applyingContext. paramType is transformed so
   * acceptable generics are marked as applying. An assignability check then runs with the mapping
   * in the ProcessingContext. The check against the marked type fills the mapping.
   */
  public static void matchGenericTypes(@NotNull JSGenericMappings applyingContext,
                                       @NotNull ProcessingContext processingContext,
                                       @Nullable JSType exprType,
                                       @NotNull JSType paramType,
                                       @NotNull GenericEvaluationContext evaluationContext) {
    Pair<JSTypeGenericId, Integer> arity = evaluationContext.impliedArity;
    if (arity != null) {
      // The implied arity is left in the shared ProcessingContext; later matches that pass none
      // see the earlier value.
      processingContext.put(JSGenericTypesEvaluator.impliedArity, arity);
    }

    JSType toCheck = paramType.transformTypeHierarchy(new JSMatchGenericsTransformer(evaluationContext.acceptableGenericArguments));
    // If the transformer returns the same instance, no generic was marked, so nothing can be
    // recorded.
    if (paramType == toCheck) return;
    // A function type whose parameters and return are all any or null gives no information, so
    // nothing is inferred from it.
    if (isUntypedArrowFunction(exprType)) return;

    if (exprType instanceof JSFunctionType &&
        exprType instanceof JSTypeWithGenericParameters &&
        !((JSTypeWithGenericParameters)exprType).getGenericIds().isEmpty()) {

      PsiElement sourceElement = exprType.getSourceElement();

      // A generic function expression written directly in an argument list is not matched.
      if ((sourceElement instanceof JSFunctionExpression &&
           sourceElement.getContext() instanceof JSArgumentList)) {
        // generic function expressions passed as arguments are not matched
        return;
      }
    }
    // The mapping is exposed only during this one check and cleared right after, so later
    // comparisons on the same context record nothing.
    processingContext.put(ourGenericArgumentsMapKey, applyingContext);
    // For a spread argument, its component type is matched rather than the spread itself.
    toCheck.isDirectlyAssignableType(exprType instanceof JSSpreadType ? ((JSSpreadType)exprType).getComponentType() : exprType, processingContext);
    processingContext.put(ourGenericArgumentsMapKey, null);
  }

  /**
   * True for any function type whose parameter types and return type are all any or absent. A
   * function with no parameters qualifies when its return is any or absent.
   */
  private static boolean isUntypedArrowFunction(JSType type) {
    return type instanceof JSFunctionType && ContainerUtil.and(((JSFunctionType)type).getParameters(),
                                                               p -> isAnyOrNull(p.getInferredType())) &&
           isAnyOrNull(((JSFunctionType)type).getReturnType());
  }

  /**
   * A code-based type never counts as any here, even if it would evaluate to any.
   */
  private static boolean isAnyOrNull(JSType type1) {
    return type1 == null || !(type1 instanceof JSCodeBasedType) && JSTypeUtils.isAnyType(type1);
  }

  /**
   * Collects generic parameters that stand at top level in the expanded type, including a generic
   * directly in either branch of a conditional type. The callback returns true only for union and
   * intersection types and false for all others.
   */
  private static @NotNull List<JSGenericParameterImpl> getTopLevelGenerics(@Nullable JSType paramType) {
    List<JSGenericParameterImpl> topLevelGenerics = new SmartList<>();
    JSTypeUtils.processExpandedType(type -> {
                          if (type instanceof JSUnionOrIntersectionType) return true;
                          if (type instanceof JSGenericParameterImpl) {
                            topLevelGenerics.add((JSGenericParameterImpl)type);
                          }
                          if (type instanceof TypeScriptConditionalTypeJSTypeImpl) {
                            JSType typeIfFalse = ((TypeScriptConditionalTypeJSTypeImpl)type).getTypeIfFalse();
                            if (typeIfFalse instanceof JSGenericParameterImpl) {
                              topLevelGenerics.add((JSGenericParameterImpl)typeIfFalse);
                            }
                            JSType typeIfTrue = ((TypeScriptConditionalTypeJSTypeImpl)type).getTypeIfTrue();
                            if (typeIfTrue instanceof JSGenericParameterImpl) {
                              topLevelGenerics.add((JSGenericParameterImpl)typeIfTrue);
                            }
                          }
                          return false;
                        },
                        paramType);
    return topLevelGenerics;
  }

  /**
   * The qualifier's type is resolved through JSResolveUtil only when the supplier is invoked.
   */
  private static @NotNull JSType evaluateJSGenericsFromQualifier(@NotNull JSType type, @NotNull JSExpression qualifier) {
    return evaluateJSGenericsFromQualifier(type, () -> JSResolveUtil.getElementJSType(qualifier));
  }

  /**
   * Applies the qualifier's type arguments to a JS generic type
   *
   * @param type             generic type
   * @param qualifierTypeSupplier qualifier type supplier
   */
  protected static @NotNull JSType evaluateJSGenericsFromQualifier(@NotNull JSType type,
                                                                   @NotNull Supplier<? extends JSType> qualifierTypeSupplier) {
    if (type.getSource().isTypeScript()) return type;
    List<String> javaScriptGenericParameters = null;
    PsiElement sourceElement = type.getSource().getSourceElement();

    JSQualifiedName qualifiedName = null;
    PsiElement namespaceElement = sourceElement;
    // A type declared in a doc comment is resolved through the element the comment belongs to; a
    // parameter's type is resolved through its declaring function.
    if (namespaceElement instanceof JSDocComment) {
      namespaceElement = JSStubBasedPsiTreeUtil.findAssociatedElement((JSDocComment)namespaceElement);
    }

    if (namespaceElement instanceof JSParameter) {
      namespaceElement = ((JSParameter)namespaceElement).getDeclaringFunction();
    }

    if (namespaceElement instanceof JSPsiElementBase && namespaceElement.isValid()) {
      qualifiedName = ((JSPsiElementBase)namespaceElement).getNamespace();
      PsiFile file = namespaceElement.getContainingFile();
      // Walks outward through enclosing namespaces until one has indexed generic parameters. For
      // example, for `a.b.C` it tries `a.b.C`, then `a.b`, then `a`. On success qualifiedName
      // stays non-null.
      while (qualifiedName != null && (javaScriptGenericParameters = JSGenericsIndex.findGenericParameters(qualifiedName.getQualifiedName(), file)) == null) {
        qualifiedName = qualifiedName.getParent();
      }

      if (javaScriptGenericParameters != null) {
        // fix up of the types: we have to convert types with the name equal to generic
        // parameters to generic parameter type
        type = convertNamedTypesToGenericParameters(type, javaScriptGenericParameters);
      }
    }

    // The qualifier is consulted only when generic parameters were found and the type still
    // contains foreign generics after conversion.
    if (JSTypeUtils.hasForeignGenericParameter(type) && javaScriptGenericParameters != null) {
      // some generic parameters are not defined in the scope of the
      // function, applying the type arguments
      JSType qualifierType = qualifierTypeSupplier.get();
      if (qualifierType != null) {
        // Decorations are removed before the qualifier's type arguments are looked up.
        qualifierType = JSTypeUtils.unwrapDecorations(qualifierType);

        // use qualifier's generics to update the type
        JSTypeSubstitutor typeArguments = findTypeArgumentsForClassInHierarchy(qualifierType, qualifiedName, sourceElement);
        return JSTypeUtils.applyGenericArguments(type, typeArguments);
      }
    }

    return type;
  }

  /**
   * Replaces each plain named type whose text equals a generic parameter name, such as `T` when
   * the list holds `T`, with a generic parameter type of that name that keeps the original source.
   */
  private static @NotNull JSType convertNamedTypesToGenericParameters(@NotNull JSType type, @NotNull List<String> javaScriptGenericParameters) {
    List<String> gens = javaScriptGenericParameters;

    return JSTypeUtils.applyCompositeMapping(type, t -> {
      if (t instanceof JSTypeImpl) {
        String text = t.getTypeText();

        if (gens.contains(text)) {
          t = new JSGenericParameterImpl(text, t.getSource(), null);
        }
      }
      return t;
    });
  }

  /**
   * Finds substitutor from generic type to expected parent class namespace in the class hierarchy
   * @param genericType      generic type
   * @param parentClassNamespace  parent class namespace
   * @param scopeElement        element used to generic arguments processing
   */
  public static @NotNull JSTypeSubstitutor findTypeArgumentsForClassInHierarchy(@NotNull JSType genericType,
                                                                                @NotNull JSQualifiedName parentClassNamespace,
                                                                                @NotNull PsiElement scopeElement) {
    String qName = JSTypeUtils.getQualifiedNameMatchingType(genericType, true);

    if (qName == null) return JSTypeSubstitutor.EMPTY;

    String parentClassName = parentClassNamespace.getQualifiedName();
    if (parentClassName.equals(qName)) {
      // type arguments
      List<String> genericParameters = JSGenericsIndex.findGenericParameters(parentClassName, scopeElement.getContainingFile());
      if (genericParameters == null) return JSTypeSubstitutor.EMPTY;
      List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(genericType);
      if (arguments == null) return JSTypeSubstitutor.EMPTY;

      JSTypeSubstitutorImpl typeArguments = new JSTypeSubstitutorImpl();
      // Pairing is positional and stops at the shorter list. For example, parameters [K, V] with
      // arguments [string, number] give K to string and V to number.
      for (int i = 0; i < genericParameters.size() && i < arguments.size(); i++) {
        typeArguments.putForJSGenerics(genericParameters.get(i), arguments.get(i));
      }
      return typeArguments;
    }
    // The starting substitution comes from genericType's own class, looked up in the scope
    // element's resolve scope.
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(scopeElement);
    JSTypeSubstitutor typeArguments = getTypeArgumentsMap(genericType, scope);
    return applyTypeSubstitutorUpToParentClass(qName, parentClassName, scopeElement, typeArguments);
  }

  /**
   * Carries a substitution from class qName up to parentClassName. Each superclass on the path is
   * parsed as a type, the current arguments are applied, and that type's own arguments become the
   * next substitution. For example, C<X> extends B<X> and B<Y> extends A<Y[]> with X to string
   * gives A's parameter `string[]`.
   */
  public static @NotNull JSTypeSubstitutor applyTypeSubstitutorUpToParentClass(@NotNull String qName,
                                                                               @NotNull String parentClassName,
                                                                               @NotNull PsiElement scopeElement,
                                                                               @NotNull JSTypeSubstitutor typeArguments) {
    // process superclass hierarchy
    TreeItem<String> root = JSTypeEvaluateManager.buildSuperClassesHierarchy(scopeElement, qName);
    TreeItem<String> parentClass = JSTypeEvaluateManager.findSuperClass(scopeElement, root, parentClassName);
    List<String> pathToSuperClass = new ArrayList<>();
    // Walks from the parent class node up to, but excluding, the root and prepends each entry, so
    // the path runs from the nearest superclass to the parent class. If the parent class is not
    // found, the path is empty and the input is returned.
    while (parentClass != null && parentClass != root) {
      pathToSuperClass.add(0, parentClass.getData());
      parentClass = parentClass.getParent();
    }

    // use type arguments from parameters to substitute parent class generic parameters
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(scopeElement, true);
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(scopeElement);
    for (String superClass : pathToSuperClass) {
      JSType type = JSTypeParser.createType(scopeElement.getProject(), superClass, typeSource);
      // A superclass that cannot be parsed ends the walk with EMPTY rather than a partial result.
      if (type == null) return JSTypeSubstitutor.EMPTY;

      type = JSTypeUtils.applyGenericArguments(type, typeArguments);
      typeArguments = getTypeArgumentsMap(type, scope);
    }
    return typeArguments;
  }

  /**
   * Pairs the indexed generic parameter names of the type's class with its type arguments. It is
   * EMPTY when the type has no qualified name or no arguments, and empty when the index has no
   * parameters.
   */
  private static @NotNull JSTypeSubstitutor getTypeArgumentsMap(@NotNull JSType paramType, @NotNull GlobalSearchScope scope) {
    String qName = JSTypeUtils.getQualifiedNameMatchingType(paramType, true);
    List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(paramType);
    if (qName == null || arguments == null) return JSTypeSubstitutor.EMPTY;

    // search for the generics for the type
    JSTypeSubstitutorImpl typeArguments = new JSTypeSubstitutorImpl();
    List<String> genericParameters = JSGenericsIndex.findGenericParameters(qName, scope);
    if (genericParameters != null) {
      addArgumentsToSubstitutor(genericParameters, arguments, typeArguments);
    }
    return typeArguments;
  }

  /**
   * Positional pairing; surplus parameters or arguments are ignored.
   */
  public static void addArgumentsToSubstitutor(@NotNull List<String> parameters,
                                               @NotNull List<JSType> arguments,
                                               @NotNull JSTypeSubstitutorImpl typeArguments) {
    for (int i = 0; i < parameters.size() && i < arguments.size(); i++) {
      typeArguments.putForJSGenerics(parameters.get(i), arguments.get(i));
    }
  }

  /**
   * How rest arguments are adjusted before being packed into a tuple: widened literals, unchanged,
   * or const-context types.
   */
  private enum WidenKind {WIDEN, NO_WIDENING, AS_CONST }

  /**
   * Type transformer used by matchGenericTypes. It marks each acceptable generic parameter as
   * applying, leaves every other generic parameter unchanged, and does not traverse types that
   * have no generics.
   */
  private static final class JSMatchGenericsTransformer
    extends JSCacheableTypeTransformerBase implements JSSimpleTransformer {
    private final @NotNull Predicate<? super JSType> myAcceptableGenericArguments;

    private JSMatchGenericsTransformer(@NotNull Predicate<? super JSType> acceptableGenericArguments) {
      myAcceptableGenericArguments = acceptableGenericArguments;
    }

    @Override
    protected boolean isCompletelyIgnored(@NotNull JSType type) {
      // A type whose indexed data lists no used and no declared generics is skipped completely.
      IndexedData data = JSTypeIndexerKt.getTypeIndexedData(type);
      // types without generics are not traversed
      return data.getGenerics().isEmpty() && data.getDeclaredGenerics().isEmpty();
    }

    @Override
    public @NotNull JSType fun(@NotNull JSType type) {
      if (type instanceof JSGenericParameterImpl) {
        JSGenericParameterImpl genericParameter = (JSGenericParameterImpl)type;
        // A rejected generic, such as one given explicitly, is returned as is, so no candidates
        // are recorded for it.
        if (!myAcceptableGenericArguments.test(genericParameter)) {
          return genericParameter;
        }
        // acceptable generics are marked as being applied
        return genericParameter.copyWithSourceAndApplying(genericParameter.getSource(), JSGenericParameterType.JSGenericState.APPLYING);
      }

      return type;
    }
  }
}
