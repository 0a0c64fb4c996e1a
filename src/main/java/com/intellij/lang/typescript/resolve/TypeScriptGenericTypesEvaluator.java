/*
 * Computes the concrete types of TypeScript generic functions, methods and members at a use site
 * by building type substitutors (maps from generic ids to types) and applying them to a declared
 * type. The evaluateGenerics entry points and getEvaluationFunction first return types that cannot
 * carry generics unchanged, then remap generics coming from the call's qualifier, then build one
 * substitutor from the qualifier type, explicit type arguments written at the call,
 * constructor-inheritance arguments and inference from the call's arguments, and apply it. Public
 * static helpers map type parameter lists to argument lists by position or name, and walk class
 * hierarchies to carry arguments from a subclass to a superclass. hasGenericsCompatibilityErrors
 * checks inferred generics against each other and against parameter constraints, passing the
 * function's generic parameters between its two overloads through the genericParametersProvider
 * key of a ProcessingContext.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.JavaScriptQualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSExternalGenericId;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeEvaluationFunction;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeSubstitutorType;
import com.intellij.lang.javascript.psi.types.JSRecursiveExpandTransformer;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeWithOuterGenerics;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton evaluator for TypeScript; it keeps no per-call state, so every piece of information
 * for one evaluation travels in arguments or in a GenericEvaluationContext.
 */
public final class TypeScriptGenericTypesEvaluator extends JSGenericTypesEvaluatorBase {
  /**
   * Shared instance handed out by getInstance; the private constructor keeps it the only one.
   */
  private static final TypeScriptGenericTypesEvaluator INSTANCE = new TypeScriptGenericTypesEvaluator();

  private TypeScriptGenericTypesEvaluator() { }

  public static TypeScriptGenericTypesEvaluator getInstance() {
    return INSTANCE;
  }

  /**
   * Expression-based entry point: without a method expression there is no call site to take
   * generic arguments from, so the type is returned as given. The qualifier type is wrapped in a
   * supplier so it is resolved only if doEvaluateGenerics gets past its canHaveGenericParameters
   * check; for an unqualified reference such as foo() the supplier stays null and the qualifier
   * step is skipped.
   */
  @Override
  public JSType evaluateGenerics(final @Nullable JSType type,
                                 final @Nullable JSExpression methodExpression,
                                 final @Nullable PsiElement resolvedFunction,
                                 @NotNull GenericEvaluationContext context) {
    if (methodExpression == null) return type;

    Supplier<JSType> jsQualifierTypeSupplier = null;
    if (methodExpression instanceof JSReferenceExpression) {
      JSExpression qualifier = ((JSReferenceExpression)methodExpression).getQualifier();
      if (qualifier != null) {
        jsQualifierTypeSupplier = () -> JSResolveUtil.getElementJSType(qualifier);
      }
    }
    // May yield null when the expression is not part of a call; the substitutor is then built
    // without inference from arguments.
    JSCallLikeExpression callLikeExpression = TypeScriptSignatureChooser.getCallLikeExpression(methodExpression);
    return doEvaluateGenerics(type, methodExpression, callLikeExpression, jsQualifierTypeSupplier, resolvedFunction, context);
  }

  /**
   * Call-item entry point: only a JSCallLikeExpression has a method expression, so for other call
   * items the place is null and the qualifier type comes from the item itself through
   * getQualifierType.
   */
  @Override
  public JSType evaluateGenerics(@Nullable JSType typeParam,
                                 @NotNull final JSCallItem callItem,
                                 @Nullable PsiElement resolveResultElement,
                                 @NotNull GenericEvaluationContext context) {
    final JSExpression methodExpression = callItem instanceof JSCallLikeExpression ? ((JSCallLikeExpression)callItem).getMethodExpression()
                                                                                   : null;
    return doEvaluateGenerics(typeParam, methodExpression, callItem, callItem::getQualifierType, resolveResultElement, context);
  }

  /**
   * Shared body of both evaluateGenerics overloads; the steps must run in this order because each
   * uses the type produced by the step before it.
   */
  private JSType doEvaluateGenerics(@Nullable JSType baseType,
                                    @Nullable JSExpression place,
                                    @Nullable JSCallItem callItem,
                                    @Nullable Supplier<JSType> jsQualifierTypeSupplier,
                                    @Nullable PsiElement resolvedFunction,
                                    @NotNull GenericEvaluationContext context) {

    if (!canHaveGenericParameters(baseType)) {
      return baseType;
    }

    // When no resolved function is given, the element behind the type is used instead, so
    // inference and constructor handling still have a declaration to work from.
    resolvedFunction = getAssociatedElement(baseType, resolvedFunction);
    JSType type = baseType;
    // Qualifier generics are remapped first, so the predicate computed next sees the type after
    // the receiver's arguments are in place.
    if (jsQualifierTypeSupplier != null) {
      type = evaluateJSGenericsFromQualifier(type, jsQualifierTypeSupplier);
    }

    final Predicate<JSType> acceptableGenericArguments = getGenericArgumentsConditionForSubstitution(type);
    // A null predicate means the type has no generic arguments left to substitute, so building a
    // substitutor would be wasted work.
    if (acceptableGenericArguments == null) {
      return type;
    }

    // The predicate travels inside a fresh context so inference below only fills generics the
    // predicate accepts.
    JSTypeSubstitutor substitutor = getAllGenericTypeSubstitutor(
      place, resolvedFunction, callItem,
      new GenericEvaluationContext(context, acceptableGenericArguments));

    if (!substitutor.isEmpty()) {
      // The JSExternalGenericId entry holds generic function declarations inferred from the call;
      // it can be one type or a union of several, and both shapes are turned into a list here.
      JSType externalInferredGenericType = substitutor.get(JSExternalGenericId.INSTANCE);
      if (externalInferredGenericType != null) {
        List<JSType> inferredFunctions = externalInferredGenericType instanceof JSUnionType
                                         ? ((JSUnionType)externalInferredGenericType).getTypes()
                                         : Collections.singletonList(externalInferredGenericType);
        if (!inferredFunctions.isEmpty()) {
          type = transferGenericParametersToFunctionalType(type, substitutor, inferredFunctions);
        }
      }
    }

    // The callItem != null flag tells applyGenericArguments whether the substitution happens at an
    // actual call.
    return JSTypeUtils.applyGenericArguments(type, substitutor, callItem != null, context.reporter);
  }

  /**
   * Walks the type with the substitutor's expansion and gives each TypeScript function type that
   * has no generic ids of its own the inferred generic declarations as its type parameters,
   * keeping its parameters, this type and return type. Entries of the inferred list that are not
   * TypeScriptGenericDeclarationTypeImpl are dropped; if none remain, the function type is not
   * rebuilt. Widen types are returned as they are instead of being handed on.
   */
  @NotNull
  private static JSType transferGenericParametersToFunctionalType(@NotNull JSType type,
                                                                  @NotNull JSTypeSubstitutor substitutor,
                                                                  @NotNull List<JSType> inferredFunctionType) {
    return type.transformTypeHierarchy(new JSRecursiveExpandTransformer(true) {
      @Override
      protected @NotNull JSType processExpanded(@NotNull JSType expandedType) {
        if (expandedType instanceof TypeScriptJSFunctionTypeImpl 
            && ((TypeScriptJSFunctionTypeImpl)expandedType).getGenericIds().isEmpty()) {
          final List<TypeScriptGenericDeclarationTypeImpl> inferredGenerics = ContainerUtil.mapNotNull(
            inferredFunctionType,
            type -> type instanceof TypeScriptGenericDeclarationTypeImpl ? (TypeScriptGenericDeclarationTypeImpl)type : null);

          if (!inferredGenerics.isEmpty()) {
            return new TypeScriptJSFunctionTypeImpl(
              expandedType.getSource(), inferredGenerics, ((TypeScriptJSFunctionTypeImpl)expandedType).getParameters(),
              ((TypeScriptJSFunctionTypeImpl)expandedType).getThisType(), ((TypeScriptJSFunctionTypeImpl)expandedType).getReturnType());
          }
        }

        if (expandedType instanceof JSWidenType) {
          return expandedType;
        }

        return JSTypeBaseImpl.getSelfNoTransformationType();
      }

      @Override
      protected @NotNull JSType expand(@NotNull JSType type) {
        return JSTypeUtils.expandForTypeSubstitutor(type, substitutor);
      }
    });
  }

  /**
   * Resolves which declaration stands behind the type when the caller gave none. A source that is
   * a function with at least one type parameter yields null rather than itself. A JSDoc comment
   * source is replaced by the element it documents, falling back to the comment when nothing is
   * associated; any other source is returned as is.
   */
  private static PsiElement getAssociatedElement(@NotNull JSType type, @Nullable PsiElement resolvedFunction) {
    if (resolvedFunction == null) {
      PsiElement source = type.getSourceElement();

      if (source instanceof JSFunction &&
          source instanceof TypeScriptTypeParameterListOwner &&
          ((TypeScriptTypeParameterListOwner)source).getTypeParameters().length > 0) {
        return null;
      }

      if (source instanceof JSDocComment) {
        final PsiElement associatedElement = JSStubBasedPsiTreeUtil.findAssociatedElement((JSDocComment)source);
        if (associatedElement != null) return associatedElement;
      }
      return source;
    }
    return resolvedFunction;
  }

  /**
   * Builds a function that can be applied to many types from the same call. The qualifier remapper
   * and the full substitutor are lazy values, so each is computed at most once, on the first type
   * that actually needs it, and then reused; types without generic parameters never trigger either
   * computation. Without a method expression SELF is returned.
   */
  @Override
  public @NotNull JSGenericTypeEvaluationFunction getEvaluationFunction(@NotNull JSCallLikeExpression callLikeExpression,
                                                                        @NotNull PsiElement resolvedFunctionOrField,
                                                                        @NotNull GenericEvaluationContext context) {
    final JSExpression methodExpression = callLikeExpression.getMethodExpression();
    if (methodExpression == null) return JSGenericTypeEvaluationFunction.SELF;

    final NotNullLazyValue<Function.Mono<JSType>> qualifierGenericTypeEvaluator =
      NotNullLazyValue.createValue(() -> getJSQualifierGenericsRemapper(methodExpression));

    final NotNullLazyValue<JSTypeSubstitutor> exprGenericTypeSubstitutor =
      NotNullLazyValue.createValue(() -> getAllGenericTypeSubstitutor(methodExpression, resolvedFunctionOrField, callLikeExpression, context));

    JSGenericTypeEvaluationFunction result = type -> {
      if (!canHaveGenericParameters(type)) {
        return type;
      }

      // Same order as doEvaluateGenerics: qualifier remapping before the predicate check and
      // before substitution.
      type = qualifierGenericTypeEvaluator.getValue().fun(type);

      final Predicate<JSType> genericArguments = getGenericArgumentsConditionForSubstitution(type);
      if (genericArguments == null) {
        return type;
      }

      return JSTypeUtils.applyGenericArguments(type, exprGenericTypeSubstitutor.getValue(), true, context.reporter);

    };

    return result;
  }

  /**
   * Assembles the substitutor for one use site from up to four sources, combined in this order:
   * qualifier type, explicit type arguments written at the call, constructor-inheritance
   * arguments, and finally inference from call arguments. Any of expression, resolved element and
   * call may be null; each missing one only switches off the parts that need it.
   */
  private @NotNull JSTypeSubstitutor getAllGenericTypeSubstitutor(final @Nullable JSExpression expression,
                                                                  final @Nullable PsiElement resolvedFunctionOrField,
                                                                  final @Nullable JSCallItem call,
                                                                  @NotNull GenericEvaluationContext context) {
    JSTypeSubstitutor explicitTypeSubstitutor = JSTypeSubstitutor.EMPTY;

    // Null when the resolved element does not give a function type; the explicit-argument and
    // inference helpers below accept that.
    final JSFunctionType functionType = TypeScriptTypeParser.asFunctionType(resolvedFunctionOrField, call);

    if (functionType != null && call != null) {
      // The declared parameter types and the real argument count yield a minimal implied arity,
      // which is stored in the context for inference to use.
      final List<JSType> parameterTypes = ContainerUtil.map(functionType.getParameters(), t -> t.getInferredType());
      final Pair<JSTypeGenericId, Integer> minimalArity = JSGenericTypesEvaluatorBase.calculateImpliedArity(
        functionType, parameterTypes, call.getArgumentSize());
      context = new GenericEvaluationContext(context, minimalArity);
    }

    // For a qualified reference such as a.foo(), the substitutor of the receiver a supplies the
    // class generics and the this type.
    if (expression instanceof JSReferenceExpression) {
      final JSExpression qualifier = ((JSReferenceExpression)expression).getQualifier();
      if (qualifier != null) {
        explicitTypeSubstitutor = getQualifierTypeSubstitutor(qualifier, functionType, resolvedFunctionOrField, expression, context);
      }
    }
    else if (expression == null && call != null) {
      explicitTypeSubstitutor = getQualifierTypeSubstitutor(call.getQualifierType(), functionType, resolvedFunctionOrField, null, context);
    }

    // Explicit arguments such as the string in foo<string>() are read from the call's type
    // argument list and merged with the qualifier's entries.
    explicitTypeSubstitutor = JSTypeSubstitutorImpl.combine(explicitTypeSubstitutor,
                                                            getCallExplicitTypeSubstitutor(functionType, call, JSTypeSubstitutor.EMPTY));
    if (expression != null) {
      explicitTypeSubstitutor = JSTypeSubstitutorImpl.combine(explicitTypeSubstitutor,
                                                              getConstructorTypeSubstitutor(resolvedFunctionOrField, expression));
    }

    // Inference needs both a resolved declaration and a call, so without either the explicit
    // entries are the final answer.
    if (resolvedFunctionOrField == null || call == null) return explicitTypeSubstitutor;
    return getAllGenericTypeSubstitutor(functionType, call, context, explicitTypeSubstitutor);
  }

  /**
   * Runs inference and merges its result with the explicit entries; if inference finds nothing,
   * the explicit substitutor is returned untouched.
   */
  private @NotNull JSTypeSubstitutor getAllGenericTypeSubstitutor(final @Nullable JSFunctionType functionType,
                                                                  @NotNull JSCallItem call,
                                                                  @NotNull GenericEvaluationContext context,
                                                                  @NotNull JSTypeSubstitutor explicitTypeSubstitutor) {
    JSTypeSubstitutor result = getInferredCallLikeTypeSubstitutor(functionType, call, context, explicitTypeSubstitutor);

    if (!result.isEmpty()) {
      final JSTypeSubstitutor originalGenerics = explicitTypeSubstitutor;
      final JSTypeSubstitutor resolvedGenerics = result;

      // combineWithApplying merges the explicit and inferred entries using applyGenericArguments,
      // and the explicit entries are combined in once more afterwards.
      JSTypeSubstitutor combined = JSTypeSubstitutorImpl.combineWithApplying(originalGenerics, resolvedGenerics,
                                                                             JSTypeUtils::applyGenericArguments);
      combined = JSTypeSubstitutorImpl.combine(combined, originalGenerics);
      // Constraint types of the function's generics, used just below to correct inferred values
      // that break literal or primitive constraints.
      JSTypeSubstitutor subForConstraints = getSubstitutorForGenericConstraints(functionType, combined);
      return processInferredGenerics(combined, subForConstraints, call);
    }
    return explicitTypeSubstitutor;
  }

  /**
   * Replaces inferred values that do not fit a literal, enum or primitive constraint with the
   * constraint itself. For example, with T extends "a" | "b" and T inferred as string, string is
   * not assignable to "a" | "b", so T is set to "a" | "b". Generics whose constraints contain none
   * of these kinds keep their inferred value; with no constraints at all the inferred substitutor
   * is returned unchanged.
   */
  private static @NotNull JSTypeSubstitutor processInferredGenerics(@NotNull JSTypeSubstitutor inferred,
                                                                    @NotNull JSTypeSubstitutor substitutorForGenericConstraints,
                                                                    @NotNull JSCallItem call) {
    if (substitutorForGenericConstraints.isEmpty()) {
      return inferred;
    }
    // inside the callExpression fix the return type according to call parameters
    JSTypeSubstitutorImpl result = new JSTypeSubstitutorImpl(inferred);

    // One caching context serves every assignability check in the loop, so repeated comparisons
    // within this call are not redone.
    ProcessingContext processingContext = JSTypeComparingContextService.createProcessingContextWithCache(call.getPsiContext());

    Map<JSTypeGenericId, JSType> map = substitutorForGenericConstraints.map();

    for (Map.Entry<JSTypeGenericId, JSType> entry : map.entrySet()) {
      JSTypeGenericId genericId = entry.getKey();
      JSType constraintType = substitutorForGenericConstraints.get(genericId);
      if (constraintType != null &&
          JSTypeUtils.containsLiteralOrEnumOrPrimitiveTypes(constraintType) &&
          !JSResolveUtil.isAssignableJSType(constraintType, result.get(genericId), processingContext)
      ) {

        result.put(genericId, constraintType);
      }
    }

    return result;
  }

  /**
   * Applies only the receiver's part: the remapper rewrites qualifier-dependent generics, then the
   * qualifier substitutor is applied. No function type is passed, so no explicit this parameter is
   * matched, and the default evaluation context is used.
   */
  @Override
  public @NotNull JSType evaluateGenericsFromQualifier(@NotNull JSType type,
                                                       @NotNull JSExpression qualifier,
                                                       @NotNull JSExpression methodExpression) {
    final Function.Mono<JSType> tFunction = getJSQualifierGenericsRemapper(methodExpression);
    final JSTypeSubstitutor qualifierTypeSubstitutor = getQualifierTypeSubstitutor(qualifier, null, type.getSourceElement(), methodExpression,
                                                                                   DEFAULT_CONTEXT);

    return JSTypeUtils.applyGenericArguments(tFunction.fun(type), qualifierTypeSubstitutor);
  }

  /**
   * Returns null both when the type cannot have generic parameters and when JSTypeUtils finds
   * nothing to substitute; callers treat null as leaving the type unchanged.
   */
  private static @Nullable Predicate<JSType> getGenericArgumentsConditionForSubstitution(@Nullable JSType type) {
    if (!canHaveGenericParameters(type)) return null;
    return JSTypeUtils.getGenericArgumentsConditionForSubstitution(type);
  }

  /**
   * Resolves the qualifier expression's type and hands it to the type-based overload.
   */
  private @NotNull JSTypeSubstitutor getQualifierTypeSubstitutor(@NotNull JSExpression qualifier,
                                                                 final @Nullable JSType jsType,
                                                                 final @Nullable PsiElement sourceElement,
                                                                 @NotNull JSExpression methodExpression,
                                                                 @NotNull GenericEvaluationContext context) {
    final JSType qualifierType = JSResolveUtil.getElementJSType(qualifier);
    return getQualifierTypeSubstitutor(qualifierType, jsType, sourceElement, methodExpression, context);
  }

  /**
   * Builds the receiver's contribution from three parts added in turn: generics of the qualifier
   * type itself, generics fixed by an explicit this parameter of the function type, and the
   * generic this type mapped to the qualifier. A null qualifier type is treated as any.
   */
  public @NotNull JSTypeSubstitutor getQualifierTypeSubstitutor(@Nullable JSType qualifierType,
                                                                final @Nullable JSType jsType,
                                                                final @Nullable PsiElement sourceElement,
                                                                final @Nullable PsiElement context,
                                                                @NotNull GenericEvaluationContext evaluationContext) {
    if (qualifierType == null) {
      qualifierType = JSAnyType.get(context);
    }

    // The substituted copy is held in its own variable because qualifierType is reassigned above
    // and so cannot be captured by the lambda below.
    JSType _qualifierType = qualifierType.substitute();
    final JSTypeSubstitutorImpl result = new JSTypeSubstitutorImpl();

    result.putAll(getTypeSubstitutorForQualifierType(_qualifierType, sourceElement, context, evaluationContext));

    // Only a function type can declare an explicit this parameter, so other types add nothing
    // here.
    result.putAll(jsType instanceof JSFunctionType
                  ? getTypeSubstitutorForExplicitThisParameterType(() -> _qualifierType, (JSFunctionType)jsType, context, evaluationContext)
                  : JSTypeSubstitutor.EMPTY);

    // Record types only stand for this when they come from a class expression; other record
    // qualifiers, such as plain object literals, get no this mapping.
    if (!(_qualifierType instanceof JSRecordType) || isApplicableRecordTypeForThis((JSRecordType)_qualifierType)) {
      JSTypeGenericId thisTypeId = TypeScriptGenericThisTypeImpl.createThisTypeGenericId(_qualifierType);
      result.put(thisTypeId, _qualifierType);
    }

    return result;
  }

  /**
   * True only for a simple record type whose source element is a class expression; every other
   * record kind returns false.
   */
  private static boolean isApplicableRecordTypeForThis(@NotNull JSRecordType qualifierType) {
    if (!(qualifierType instanceof JSSimpleRecordTypeImpl)) {
      return false;
    }

    PsiElement element = qualifierType.getSource().getSourceElement();

    return element instanceof JSClassExpression;
  }

  /**
   * Infers the function's own type parameters from the given parameter types and inferred argument
   * types, then checks the result. A function without type parameters has nothing to check. The
   * predicate limits inference to generic parameters whose id belongs to this function, so outer
   * generics are left alone.
   */
  public boolean hasGenericsCompatibilityErrors(@NotNull List<? extends JSType> typeParams,
                                                @NotNull List<? extends JSType> infers,
                                                @NotNull TypeScriptFunction context) {

    TypeScriptTypeParameter[] parameters = TypeScriptPsiUtil.getTypeParametersForOwner(context);

    if (parameters.length == 0) return false;

    final Set<JSTypeGenericId> ids = StreamEx.of(parameters).map(el -> el.getGenericId()).toSet();
    final List<Supplier<JSType>> argumentProviders = ContainerUtil.map(infers, i -> () -> i);
    final Predicate<JSType> condition = (tp) -> tp instanceof JSGenericParameterImpl &&
                                                ids.contains(((JSGenericParameterImpl)tp).getGenericId());

    // Supplier rather than a list so the generic parameters are only built if the constraint check
    // in the static overload needs them.
    final Supplier<List<JSType>> functionGenericsSupplier = () -> buildGenericParameters(parameters);

    final JSGenericMappings mappings = inferGenericArgumentsFromCall(typeParams,
                                                                     argumentProviders,
                                                                     -1,
                                                                     TypeScriptTypeParser.asFunctionType(context, null),
                                                                     context,
                                                                     new GenericEvaluationContext(JSGenericTypesEvaluator.DEFAULT_CONTEXT,
                                                                                                              condition, functionGenericsSupplier));
    final MultiMap<JSTypeGenericId, JSType> inferredGenerics = mappings.getMapping();
    ProcessingContext processingContext = JSTypeComparingContextService.createProcessingContextWithCache(context);
    // Stored under genericParametersProvider so the static overload, which receives only the
    // processing context, can find the function's generics.
    processingContext.put(genericParametersProvider, functionGenericsSupplier);
    return hasGenericsCompatibilityErrors(inferredGenerics, processingContext, context);
  }

  /**
   * Reports whether inferred values conflict, first while intersecting the values of each generic
   * and then while applying the result to each constrained generic parameter. The reporter only
   * records that an error occurred; messages are dropped. An empty mapping has nothing to
   * conflict.
   */
  public static boolean hasGenericsCompatibilityErrors(@NotNull MultiMap<JSTypeGenericId, JSType> inferredGenerics,
                                                       @NotNull ProcessingContext processingContext,
                                                       @Nullable PsiElement context) {
    if (inferredGenerics.isEmpty()) {
      return false;
    }

    Ref<Boolean> hasErrors = Ref.create(false);

    GenericErrorReporter genericErrorReporter = new GenericErrorReporter() {
      @Override
      public void error(@NotNull @InspectionMessage String message) {
        hasErrors.set(true);
      }
    };

    JSTypeSubstitutor substitutor = intersectGenerics(inferredGenerics, processingContext, genericErrorReporter, context);

    if (hasErrors.get()) {
      return true;
    }

    // Without a provider, as when a caller does not put one into the context, only intersection
    // errors can be detected.
    Supplier<List<JSType>> provider = processingContext.get(genericParametersProvider);

    if (provider == null) {
      return false;
    }

    List<JSType> functionGenerics = provider.get();

    // Applying the substitutor can only fail against a constraint, so the loop is skipped when no
    // generic parameter has one.
    if (functionGenerics.isEmpty() ||
        !ContainerUtil.exists(functionGenerics, g -> g instanceof JSGenericParameterType && ((JSGenericParameterType)g).getConstraintType() != null)) {
      return false;
    }

    // Applying arguments reports constraint violations through the reporter; the loop stops at the
    // first reported error.
    for (JSType generic : functionGenerics) {
      JSTypeUtils.applyGenericArguments(generic, substitutor, true, genericErrorReporter);

      if (hasErrors.get()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Works out which generics the receiver type fixes. Decorations are unwrapped first;
   * intersections are split and each member handled recursively, so A<string> & B<number> merges
   * both members' arguments. Outer arguments are collected before moving to the inner type. Record
   * types return right after their own handling. Class arguments are mapped only when
   * sourceElement sits inside a class.
   */
  private static @NotNull JSTypeSubstitutor getTypeSubstitutorForQualifierType(@NotNull JSType qualifierType,
                                                                               final @Nullable PsiElement sourceElement,
                                                                               final @Nullable PsiElement context,
                                                                               @NotNull GenericEvaluationContext evaluationContext) {
    JSTypeSubstitutor substitutor = new JSTypeSubstitutorImpl();
    qualifierType = JSTypeUtils.unwrapDecorations(qualifierType);
    if (qualifierType instanceof JSIntersectionType) {
      for (JSType typeToProcess : ((JSIntersectionType)qualifierType).getTypes()) {
        final JSTypeSubstitutor candidate = getTypeSubstitutorForQualifierType(typeToProcess, sourceElement, context, evaluationContext);
        substitutor = JSTypeSubstitutorImpl.combine(substitutor, candidate);
      }
      return substitutor;
    }

    if (qualifierType instanceof JSTypeWithOuterGenerics) {
      JSTypeSubstitutor outerArguments = ((JSTypeWithOuterGenerics)qualifierType).getOuterArguments();

      if (!outerArguments.isEmpty()) {
        substitutor = JSTypeSubstitutorImpl.combine(substitutor, outerArguments);
      }

      qualifierType = ((JSTypeWithOuterGenerics)qualifierType).getType();
    }

    if (qualifierType instanceof JSGenericTypeImpl) {
      // A generic type built over a generic this type is rebuilt over its fully substituted form,
      // keeping source and arguments, so argument lookup below sees the concrete owner.
      if (((JSGenericTypeImpl)qualifierType).getType() instanceof TypeScriptGenericThisTypeImpl) {
        qualifierType = new JSGenericTypeImpl(((JSGenericTypeImpl)qualifierType).getSource(),
                                              ((TypeScriptGenericThisTypeImpl)((JSGenericTypeImpl)qualifierType).getType())
                                                .substituteCompletely(),
                                              ((JSGenericTypeImpl)qualifierType).getArguments());
      }
    }
    else if (qualifierType instanceof JSRecordType) {
      final JSTypeSubstitutor recordTypeSubstitutor = buildSubstitutorForQualifierRecordType((JSRecordType)qualifierType, evaluationContext);
      substitutor = JSTypeSubstitutorImpl.combine(substitutor, recordTypeSubstitutor);
      return substitutor;
    }
    else if (qualifierType instanceof TypeScriptGenericThisTypeImpl) {
      // A bare generic this type is replaced by its owner type.
      qualifierType = ((TypeScriptGenericThisTypeImpl)qualifierType).getOwnerType();
    }

    List<JSType> typeArgumentsList = JSTypeUtils.getGenericTypeArguments(qualifierType);

    // A generic parameter without arguments of its own falls back to its constraint, so for T
    // extends Box<string> the arguments of Box<string> are used.
    if (typeArgumentsList == null && qualifierType instanceof TypeScriptGenericParameterImpl) {
      final JSType constraintType = ((TypeScriptGenericParameterImpl)qualifierType).getConstraintType();
      if (constraintType != null) {
        qualifierType = constraintType;
        typeArgumentsList = JSTypeUtils.getGenericTypeArguments(qualifierType);
      }
    }

    // Without a source element, or a class around it, there is no class generic to fill, so only
    // the collected outer and intersection entries are returned.
    if (sourceElement == null) return substitutor;

    JSClass referenceClassContext = PsiTreeUtil.getContextOfType(sourceElement, JSClass.class);
    if (referenceClassContext == null) return substitutor;
    // Named types, or types that have arguments and a matching qualified name, are resolved to
    // classes; each class maps its arguments onto the class containing the member, and the
    // substitutor is threaded through every resolved class in turn. When the type has no
    // arguments, instance-context types fall back to their type parameters' defaults.
    if ((typeArgumentsList != null && JSTypeUtils.getQualifiedNameMatchingType(qualifierType, false) != null) || qualifierType instanceof JSNamedType) {
      Collection<JSClass> classes = getQualifierClasses(qualifierType, context);
      for(JSClass cls:classes)
        substitutor =
          processClassWithGenericArguments(cls,
                                           (typeArgumentsList != null && !typeArgumentsList.isEmpty())
                                           ? typeArgumentsList
                                           : getArgumentsListForTypeWithOwner(qualifierType, cls),
                                           referenceClassContext, substitutor);
    } else if (qualifierType instanceof JSAnyType &&
               referenceClassContext instanceof TypeScriptTypeParameterListOwner &&
               (sourceElement instanceof TypeScriptFunction || sourceElement instanceof TypeScriptField)) {
      List<JSType> typeArguments = getDefaultOrAnyTypes(referenceClassContext);

      if (typeArguments != null && !typeArguments.isEmpty()) {
        substitutor = JSTypeSubstitutorImpl.combine(
          substitutor,
          getSubstitutorForTypeArguments(((TypeScriptTypeParameterListOwner)referenceClassContext), typeArguments)
        );
      }

      // Every value is then post-processed: never becomes any, any stays as is, and other types
      // are copied with copyWithStrictRecursive(value, false). This runs over the whole
      // substitutor, including entries added earlier in this method.
      substitutor = JSTypeSubstitutorImpl.of(substitutor).transformValues(value -> {
        if (value instanceof TypeScriptNeverType) {
          return JSAnyType.get(value.getSource());
        }
        if (value instanceof JSAnyType) {
          return value;
        }
        return JSTypeUtils.copyWithStrictRecursive(value, false);
      });
    }

    return substitutor;
  }

  /**
   * Compares a record-type qualifier with the type declared by its source: a TypeScript object
   * type, a class, or a TypeScript object literal. If both are equivalent nothing is inferred;
   * otherwise the generic values found by matching the two are intersected. Other sources, or a
   * source without a declared type, yield an empty substitutor.
   */
  private static @NotNull JSTypeSubstitutor buildSubstitutorForQualifierRecordType(@NotNull JSRecordType qualifierType,
                                                                                   @NotNull GenericEvaluationContext evaluationContext) {
    PsiElement e = qualifierType.getSource().getSourceElement();
    JSType qualifierTypeExpanded = null;

    if (e instanceof TypeScriptObjectType) {
      qualifierTypeExpanded = ((TypeScriptObjectType)e).getJSType();
    } else if (e instanceof JSClass) {
      qualifierTypeExpanded = TypeScriptTypeParser.buildTypeFromClass((JSClass)e, false);
    } else if (e instanceof JSObjectLiteralExpression && DialectDetector.isTypeScript(e)) {
      qualifierTypeExpanded = JSResolveUtil.getExpressionJSType((JSExpression)e);
    }

    if (qualifierTypeExpanded != null) {
      JSTypeSubstitutor substitutor;

      if (qualifierTypeExpanded.isEquivalentTo(qualifierType, null, false)) {
        substitutor = JSTypeSubstitutor.EMPTY;
      }
      else {
        substitutor = findAndIntersectGenericsTypeValues(qualifierType, qualifierTypeExpanded, e, evaluationContext);
      }
      return substitutor;
    }
    return JSTypeSubstitutor.EMPTY;
  }

  /**
   * Only instance-context JSTypeImpl types get their owner's default arguments; other types, and
   * owners without type parameters, get an empty list.
   */
  public static @NotNull List<JSType> getArgumentsListForTypeWithOwner(@NotNull JSType ownType, @NotNull PsiElement genericOwner) {
    if (isInstanceJSTypeImpl(ownType)) {
      List<JSType> result = getDefaultOrAnyTypes(genericOwner);

      if (result != null) {
        return result;
      }
    }
    return ContainerUtil.emptyList();
  }

  /**
   * One entry per type parameter, in declaration order, taken from getTypeParameterDefaultType.
   * Returns null rather than an empty list when the owner has no type parameters, and callers rely
   * on that difference.
   */
  public static @Nullable List<JSType> getDefaultOrAnyTypes(@NotNull PsiElement genericOwner) {
    TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(genericOwner);

    if (typeParameters.length > 0) {
      return ContainerUtil.map(typeParameters, JSGenericTypesEvaluatorBase::getTypeParameterDefaultType);
    }

    return null;
  }

  /**
   * True only for a JSTypeImpl whose type context converts to JSContext.INSTANCE.
   */
  public static boolean isInstanceJSTypeImpl(@NotNull JSType qualifierType) {
    return qualifierType instanceof JSTypeImpl && ((JSTypeImpl)qualifierType).getTypeContext().toJSContext() == JSContext.INSTANCE;
  }

  /**
   * Builds the substitutor from an empty start and applies it directly to appliedGenerics.
   */
  public static @NotNull JSType processClassWithGenericArguments(final @Nullable JSClass aClass,
                                                                 @NotNull final List<? extends JSType> typeArgumentsList,
                                                                 @Nullable final JSClass referenceClassContext,
                                                                 @NotNull final JSType appliedGenerics) {
    JSTypeSubstitutor substitutor = processClassWithGenericArguments(aClass, typeArgumentsList, referenceClassContext, JSTypeSubstitutor.EMPTY);
    return JSTypeUtils.applyGenericArguments(appliedGenerics, substitutor);
  }

  /**
   * Maps the type arguments of aClass onto the type parameters of referenceClassContext by walking
   * aClass's hierarchy. aClass's own parameters are first bound to typeArgumentsList; the walk
   * only descends into super candidates accepted by isParentClass against the reference class.
   * When it reaches a class equivalent to the reference class, the substitutor built for that
   * class, with the given substitutor's entries added on top, becomes the result and the walk
   * stops. If it never gets there, the given substitutor is returned.
   */
  public static @NotNull JSTypeSubstitutor processClassWithGenericArguments(final @Nullable JSClass aClass,
                                                                            @NotNull final List<? extends JSType> typeArgumentsList,
                                                                            @Nullable final JSClass referenceClassContext,
                                                                            @NotNull final JSTypeSubstitutor substitutor) {
    if (referenceClassContext instanceof TypeScriptTypeParameterListOwner && aClass != null) {

      JSTypeSubstitutor typeArguments = aClass instanceof TypeScriptTypeParameterListOwner 
                                        ? getSubstitutorForTypeArguments((TypeScriptTypeParameterListOwner)aClass, typeArgumentsList) 
                                        : JSTypeSubstitutor.EMPTY;

      final Ref<JSTypeSubstitutor> result = Ref.create(substitutor);

      JSClassUtils.processClassesInHierarchy(aClass, true, (contextClass, typeSubstitutor, fromImplements) -> {
        if (contextClass.isEquivalentTo(referenceClassContext)) {
          if(!substitutor.isEmpty()) {
            typeSubstitutor = new JSTypeSubstitutorImpl(typeSubstitutor);
            ((JSTypeSubstitutorImpl)typeSubstitutor).putAll(substitutor);
          }

          result.set(typeSubstitutor);
          return false;
        }
        return true;
      }, (superCandidate) -> JSInheritanceUtil.isParentClass(superCandidate, referenceClassContext, false), typeArguments);

      return result.get();
    }
    return substitutor;
  }

  /**
   * Returns one type per declaration, in order, each optionally rewritten by the given
   * substitutor; a null substitutor leaves the declared types as written.
   */
  public static @NotNull List<JSType> getTypeArgumentsForDeclarations(JSTypeDeclaration @NotNull [] declarations,
                                                                      @Nullable JSTypeSubstitutor typeArguments) {
    List<JSType> mappedArguments = new SmartList<>();
    for (JSTypeDeclaration typeArgument : declarations) {
      JSType expandedType = typeArgument.getJSType();
      if (typeArguments != null) {
        expandedType = JSTypeUtils.applyGenericArguments(expandedType, typeArguments);
      }
      mappedArguments.add(expandedType);
    }
    return mappedArguments;
  }

  /**
   * Returns null when the generic type has no argument list, so callers can tell no arguments
   * apart from an empty mapping.
   */
  public static @Nullable JSTypeSubstitutor getSubstitutorForTypeArguments(@Nullable TypeScriptTypeParameterListOwner typeParameterListOwner,
                                                                           @Nullable JSType genericType) {
    List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(genericType);
    return arguments == null ? null : getSubstitutorForTypeArguments(typeParameterListOwner, arguments);
  }

  /**
   * A null owner has no parameters, so the mapping is empty.
   */
  public static @NotNull JSTypeSubstitutor getSubstitutorForTypeArguments(@Nullable TypeScriptTypeParameterListOwner typeParameterListOwner,
                                                                          final @NotNull List<? extends JSType> typeArgumentsList) {
    if (typeParameterListOwner == null) return JSTypeSubstitutor.EMPTY;
    return getSubstitutorForTypeArguments(typeParameterListOwner.getTypeParameterList(), typeArgumentsList);
  }

  /**
   * An empty argument list returns an empty substitutor here before defaults are consulted, unlike
   * the array overload, which still fills defaults when arguments are empty.
   */
  public static @NotNull JSTypeSubstitutor getSubstitutorForTypeArguments(@Nullable TypeScriptTypeParameterList typeParameterList,
                                                                          final @NotNull List<? extends JSType> typeArgumentsList) {
    if (typeArgumentsList.isEmpty()) {
      return JSTypeSubstitutor.EMPTY;
    }
    TypeScriptTypeParameter[] parameters = typeParameterList == null ? TypeScriptTypeParameter.EMPTY_ARRAY
                                                                     : typeParameterList.getTypeParameters();
    return getSubstitutorForTypeArguments(parameters, typeArgumentsList);
  }

  /**
   * Binds type parameters to arguments by position, falling back to defaults. Example: for <K, V =
   * K[]> with arguments [string], K becomes string; V has no argument, so its default K[] is taken
   * with the entries so far applied, giving string[]. Arguments beyond the parameter count are
   * ignored, and parameters without a name get no entry. Returns empty when there are no
   * parameters, or no arguments and no parameter has a default.
   */
  public static @NotNull JSTypeSubstitutor getSubstitutorForTypeArguments(TypeScriptTypeParameter @NotNull [] typeParameters,
                                                                          final @NotNull List<? extends JSType> typeArgumentsList) {
    if (typeParameters.length == 0 || typeArgumentsList.isEmpty() && ContainerUtil.and(typeParameters, p -> p.getDefault() == null)) {
      return JSTypeSubstitutor.EMPTY;
    }
    JSTypeSubstitutorImpl genericArguments = new JSTypeSubstitutorImpl();

    for (int i = 0; i < typeParameters.length; i++) {
      final TypeScriptTypeParameter parameter = typeParameters[i];
      JSType argumentResolved = null;
      if (typeArgumentsList.size() > i) {
        argumentResolved = typeArgumentsList.get(i);
      }

      // A named argument is routed to the parameter with its name rather than to position i; in
      // that case position i gets neither the argument nor a default from this iteration.
      if (!addFromNamedSubstitutor(
        ContainerUtil.map(typeParameters, TypeScriptGenericOrMappedTypeParameter::getGenericId), genericArguments, argumentResolved)
      ) {
        if(argumentResolved == null) {
          // Defaults are applied with the entries filled so far, so a default may refer to earlier
          // parameters but not later ones.
          argumentResolved = JSTypeUtils.applyGenericArguments(getTypeParameterDefaultType(parameter), genericArguments);
        }

        String localNameOfTypeParameter = parameter.getName();
        if (localNameOfTypeParameter != null) {
          genericArguments.put(parameter.getGenericId(), argumentResolved);
        }
      }
    }

    return genericArguments.isEmpty() ? JSTypeSubstitutor.EMPTY : genericArguments;
  }

  /**
   * Once the inference depth limit is reached, the function's parameters get their default
   * substitutor instead of running inference again; otherwise inference runs and is given the ids
   * already set explicitly.
   */
  private @NotNull JSTypeSubstitutor getInferredCallLikeTypeSubstitutor(final @Nullable JSFunctionType resolvedFunctionType,
                                                                        @NotNull JSCallItem call,
                                                                        @NotNull GenericEvaluationContext context,
                                                                        @NotNull JSTypeSubstitutor explicitSubstitutor) {
    if (context.expectedTypeKind.isInferenceDepthExceeded()) {
      return getSubstitutorForDefaultParameters(resolvedFunctionType);
    } else {
      return inferGenericTypesForCall(resolvedFunctionType, call, context, explicitSubstitutor.keys());
    }
  }

  /**
   * Finds the generic arguments that flow into an inherited constructor. The invoked class is the
   * enclosing class for a super(...) call, or the class named at a constructor call when that
   * class declares no constructor of its own. A class without an extends list contributes nothing.
   * A constructor not among the class's indirect super constructors is reached by mapping through
   * the hierarchy to its declaring class; otherwise the type arguments of the first extends
   * clause, such as string in extends Base<string>, are bound to the constructor's type
   * parameters.
   */
  @SuppressWarnings("ConstantConditions")
  private static @Nullable JSTypeSubstitutor getConstructorTypeSubstitutor(@Nullable PsiElement resolvedFunction,
                                                                           @NotNull JSExpression methodExpression) {
    if (!(resolvedFunction instanceof TypeScriptFunction)) return JSTypeSubstitutor.EMPTY;

    final TypeScriptClass invokedClass =
      isConstructorSuperCall(resolvedFunction, methodExpression)
      ? PsiTreeUtil.getStubOrPsiParentOfType(methodExpression, TypeScriptClass.class)
      : ((TypeScriptFunction)resolvedFunction).isConstructor()
        ? getClassIfNoOwnConstructor(methodExpression) : null;
    if (invokedClass == null) return JSTypeSubstitutor.EMPTY;

    final JSReferenceList extendsList = invokedClass.getExtendsList();
    if (extendsList == null) return JSTypeSubstitutor.EMPTY;
    if (!invokedClass.getIndirectSuperConstructors().contains(resolvedFunction)) {
      final PsiElement contextClass = PsiTreeUtil.getStubOrPsiParentOfType(resolvedFunction, JSClass.class);
      return processClassWithGenericArguments(invokedClass, Collections.emptyList(), (JSClass)contextClass, JSTypeSubstitutor.EMPTY);
    }

    final JSExpression firstExtendsExpression = ArrayUtil.getFirstElement(extendsList.getExpressions());
    final List<JSType> typesForGenerics = firstExtendsExpression != null ?
                                          getTypeArgumentsForDeclarations(TypeScriptPsiUtil.getNestedTypeArguments(firstExtendsExpression.getParent()), null) :
                                          Collections.emptyList();

    return getSubstitutorForTypeArguments((TypeScriptFunction)resolvedFunction, typesForGenerics);
  }

  /**
   * Resolves the reference and expands the first result whose expansion is non-empty; its first
   * expanded element is returned only if it is a TypeScript class with no own constructor. Later
   * resolve results are not examined once one expands, and null elements are skipped.
   */
  private static TypeScriptClass getClassIfNoOwnConstructor(@NotNull JSExpression methodExpression) {
    if (methodExpression instanceof JSReferenceExpression) {
      final ResolveResult[] resolveResults = ((JSReferenceExpression)methodExpression).multiResolve(true);
      for (ResolveResult resolveResult : resolveResults) {
        final PsiElement element = resolveResult.getElement();
        final Collection<PsiElement> resolveResult2 = element == null
                                                      ? Collections.emptyList()
                                                      : new TypeScriptQualifiedNameResolver(methodExpression).expandElement(element);
        if (!resolveResult2.isEmpty()) {
          PsiElement resolved = ContainerUtil.getFirstItem(resolveResult2);
          return resolved instanceof TypeScriptClass && ((TypeScriptClass)resolved).getConstructor() == null
                 ? (TypeScriptClass)resolved
                 : null;
        }
      }
    }
    return null;
  }

  /**
   * Proxy implicit elements are replaced by their explicit element before the checks. Only a
   * qualified named member used at an expression gets computed generics; otherwise the additional
   * substitutor, or an empty one, is returned. The additional entries are added first and the
   * computed ones after, using the default context. When the place is not inside a call, no
   * inference takes place.
   */
  public @NotNull JSTypeSubstitutor getTypeSubstitutorForMember(@Nullable PsiElement member,
                                                                @Nullable PsiElement place,
                                                                @Nullable JSTypeSubstitutor additionalSubstitutor) {
    if (member instanceof TypeScriptProxyImplicitElement) {
      member = ((TypeScriptProxyImplicitElement)member).getExplicitElement();
    }

    if (!(place instanceof JSExpression) || !(member instanceof JSQualifiedNamedElement)) {
      return additionalSubstitutor != null ? additionalSubstitutor : JSTypeSubstitutor.EMPTY;
    }

    JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl();
    if (additionalSubstitutor != null) {
      substitutor.putAll(additionalSubstitutor);
    }

    JSCallLikeExpression call = TypeScriptSignatureChooser.getCallLikeExpression(place);

    substitutor.putAll(getAllGenericTypeSubstitutor((JSExpression)place, member, call, DEFAULT_CONTEXT));
    return substitutor;
  }

  /**
   * Only the inference path is used, with no explicit entries, so qualifier and constructor
   * generics are not computed; the additional entries come first.
   */
  public @NotNull JSTypeSubstitutor getTypeSubstitutorForCallItem(@NotNull JSFunctionType functionType, 
                                                                  @NotNull JSCallItem callItem,
                                                                  @Nullable JSTypeSubstitutor additionalSubstitutor) {
    JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl();
    if (additionalSubstitutor != null) {
      substitutor.putAll(additionalSubstitutor);
    }

    substitutor.putAll(getAllGenericTypeSubstitutor(functionType, callItem, DEFAULT_CONTEXT, JSTypeSubstitutor.EMPTY));
    return substitutor;
  }

  /**
   * For a reference that is the callee of a call, such as foo in foo(), the first resolved
   * signature's function item and substitutor are used, so overloads pick up their own generics.
   * If no signature resolves, or the reference is not a callee, the member itself is used.
   * Non-TypeScript members and non-reference places get an empty substitutor.
   */
  public @NotNull JSTypeSubstitutor getTypeSubstitutorForMember(@Nullable JSElement member, @NotNull PsiElement place) {
    if (member != null && DialectDetector.isTypeScript(member) && place instanceof JSReferenceExpression) {
      JSReferenceExpression expression = (JSReferenceExpression)place;

      if (expression.getParent() instanceof JSCallExpression) {
        List<JSFunctionWithSubstitutor> elements = TypeScriptSignatureChooser.resolveConstructorOrCallSignature(expression);

        JSFunctionWithSubstitutor signature = ContainerUtil.getFirstItem(elements);

        if (signature != null) {
           return getTypeSubstitutorForMember(signature.myFunctionItem, place, signature.myTypeSubstitutor);
        }
      }

      return getTypeSubstitutorForMember(member, place, null);
    }

    return JSTypeSubstitutor.EMPTY;
  }

  /**
   * True only for super(...) used as a call whose target resolves to a constructor.
   */
  private static boolean isConstructorSuperCall(final @Nullable PsiElement resolveResult, final @Nullable PsiElement callExpression) {
    return callExpression instanceof JSSuperExpression &&
           callExpression.getParent() instanceof JSCallExpression &&
           resolveResult instanceof JSFunction && ((JSFunction)resolveResult).isConstructor();
  }

  /**
   * Writes explicit call type arguments into genericArguments by position, with named arguments
   * routed by name. Missing positions take the parameter's default as is, without substituting
   * earlier arguments into it. When there are no parameters or no arguments, nothing is written,
   * so defaults are not filled for a call written without type arguments.
   */
  public static void fillExplicitGenericArguments(final List<TypeScriptGenericDeclarationTypeImpl> typeParameters,
                                                  final JSTypeDeclaration @NotNull [] typeArguments,
                                                  final @NotNull JSTypeSubstitutorImpl genericArguments) {
    if (typeParameters.isEmpty() || typeArguments.length == 0) return;
    List<JSTypeGenericId> ids = ContainerUtil.map(typeParameters, typeParameter -> typeParameter.getGenericId());

    for (int i = 0; i < typeParameters.size(); i++) {
      final TypeScriptGenericDeclarationTypeImpl parameter = typeParameters.get(i);
      JSTypeDeclaration arg = typeArguments.length > i ? typeArguments[i] : null;
      JSType argType = arg != null ? arg.getJSType() : null;

      if (!addFromNamedSubstitutor(ids, genericArguments, argType)) {
        if (argType == null) {
          argType = getTypeParameterDefaultType(parameter);
        }
        genericArguments.put(parameter.getGenericId(), argType);
      }
    }
  }

  /**
   * Returns true for every named substitutor argument, even when no parameter has that name; in
   * that case the argument is consumed without an entry. The first id with a matching name
   * receives the argument's real type. Any other argument returns false and is left to positional
   * handling.
   */
  private static boolean addFromNamedSubstitutor(@NotNull List<JSTypeGenericId> typeParameters,
                                                 @NotNull JSTypeSubstitutorImpl genericArguments,
                                                 JSType argType) {
    if (argType instanceof JSNamedTypeSubstitutorType) {
      Optional<JSTypeGenericId> any =
        typeParameters.stream().filter(p -> ((JSNamedTypeSubstitutorType)argType).getGenericName().equals(p.getName())).findFirst();

      any.ifPresent(o -> genericArguments.put(o, ((JSNamedTypeSubstitutorType)argType).getRealType()));
      return true;
    }
    return false;
  }

  /**
   * Only TypeScript function types can declare generic parameters, so for any other function type
   * the given arguments are just copied, or an empty substitutor is returned for null. Otherwise
   * the copy is extended with type arguments written on the call item.
   */
  public static @NotNull JSTypeSubstitutor getCallExplicitTypeSubstitutor(@Nullable JSFunctionType jsFunctionType,
                                                                          @Nullable JSCallItem callItem,
                                                                          @Nullable JSTypeSubstitutor genericArguments) {
    if (!(jsFunctionType instanceof TypeScriptJSFunctionTypeImpl)) {
      return genericArguments == null ? JSTypeSubstitutor.EMPTY : new JSTypeSubstitutorImpl(genericArguments);
    }

    JSTypeSubstitutorImpl substitutor = genericArguments == null ? new JSTypeSubstitutorImpl() : new JSTypeSubstitutorImpl(genericArguments);

    List<TypeScriptGenericDeclarationTypeImpl> declarations = ((TypeScriptJSFunctionTypeImpl)jsFunctionType).getGenericDeclarations();
    if (!declarations.isEmpty()) {
      final JSTypeDeclaration[] typeArguments = TypeScriptPsiUtil.getNestedTypeArguments(callItem);
      fillExplicitGenericArguments(declarations, typeArguments, substitutor);
    }
    return substitutor;
  }

  /**
   * A null type becomes any for the context; a non-null type is only routed through
   * getExplicitTypeOrAny when the context is valid and in a TypeScript dialect, and is otherwise
   * returned as given.
   */
  public static @NotNull JSType getExplicitTypeOrAnyIfTypeScript(@Nullable PsiElement context, final @Nullable JSType type) {
    if (type == null) {
      return JSAnyType.get(context);
    }

    if (context != null && context.isValid()) {
      final DialectOptionHolder dialectOptionHolder = DialectDetector.dialectOfElement(context);
      if (dialectOptionHolder != null && dialectOptionHolder.isTypeScript) {
        return getExplicitTypeOrAny(context, type);
      }
    }

    return type;
  }

  /**
   * Null becomes any created for the given expression; any other type is returned unchanged.
   */
  public static @NotNull JSType getExplicitTypeOrAny(@NotNull PsiElement expression, final @Nullable JSType type) {
    return type == null ? JSAnyType.get(expression) : type;
  }

  /**
   * Resolves the qualifier type's qualified name from its source element and keeps only class
   * results. A null type, a type without a matching name, or one without a source element yields
   * an empty list.
   */
  public static @NotNull Collection<JSClass> getQualifierClasses(@Nullable JSType qualifierType, @Nullable PsiElement context) {
    if(qualifierType == null) return Collections.emptyList();

    JSTypeSource source = qualifierType.getSource();
    String typeText = JSTypeUtils.getQualifiedNameMatchingType(qualifierType, false);
    PsiElement sourceElement = source.getSourceElement();
    
    if (typeText != null && sourceElement != null) {
      Collection<? extends PsiElement> elements = getElementsForQualifierClassName(typeText, sourceElement, context);
      List<JSClass> result = new SmartList<>();
      for(PsiElement e: elements) {
        if (e instanceof JSClass) result.add((JSClass)e);
      }
      return result;
    }

    return Collections.emptyList();
  }

  /**
   * Chooses how the class name is resolved. For a non-TypeScript context, a predefined library
   * source is looked up among global types, and a non-TypeScript source first through ES6
   * qualified name resolution with the global lookup as fallback. A TypeScript source seen from a
   * non-TypeScript context, and every TypeScript context, goes through the TypeScript import
   * handler with an unknown context.
   */
  private static @NotNull Collection<? extends PsiElement> getElementsForQualifierClassName(@NotNull String typeText,
                                                                                           @NotNull PsiElement sourceElement,
                                                                                           @Nullable PsiElement context) {
    boolean handleAsJSContextSwitchedByExportAs = context != null && !DialectDetector.isTypeScript(context);


    if (handleAsJSContextSwitchedByExportAs) {
      if (JSCorePredefinedLibrariesProvider.isLibraryElement(sourceElement)) {
        return JavaScriptQualifiedItemProcessor.resolveGlobalTypeElementsByName(typeText, context);
      }
      else if (!DialectDetector.isTypeScript(sourceElement)) {
        Collection<? extends PsiElement> elements = new ES6QualifiedNameResolver(sourceElement).resolveQualifiedName(typeText);

        if (!elements.isEmpty()) {
          return elements;
        }

        return JavaScriptQualifiedItemProcessor.resolveGlobalTypeElementsByName(typeText, context);
      }
    }

    JSTypeResolveResult resolveResults = TypeScriptImportHandler.getInstance().resolveMainElementName(typeText, sourceElement, JSContext.UNKNOWN);

    return resolveResults.getElements();
  }

  /**
   * One declaration per parameter in source order; an empty array gives an empty list without
   * allocating.
   */
  public static @NotNull List<TypeScriptGenericDeclarationTypeImpl> buildGenericParameterDeclarations(TypeScriptTypeParameter @NotNull [] parameters) {
    if (parameters.length == 0) {
      return ContainerUtil.emptyList();
    }

    List<TypeScriptGenericDeclarationTypeImpl> generics = new ArrayList<>();

    for (TypeScriptTypeParameter parameter : parameters) {
      TypeScriptGenericDeclarationTypeImpl genericTypeParameter = buildGenericParameterDeclaration(parameter);
      generics.add(genericTypeParameter);
    }

    return generics;
  }

  /**
   * Same declarations as buildGenericParameterDeclarations, turned into generic parameter types,
   * used where a generic is referenced rather than declared.
   */
  public static @NotNull List<JSType> buildGenericParameters(TypeScriptTypeParameter @NotNull [] parameters) {
    return ContainerUtil.map(buildGenericParameterDeclarations(parameters),
                             TypeScriptGenericDeclarationTypeImpl::toGenericParameter);
  }

  /**
   * The constraint and default types are wrapped in lazy values so they are computed only when
   * first requested; a missing constraint or default stays null. The declaration keeps the
   * parameter's generic id and its const modifier.
   */
  public static @NotNull TypeScriptGenericDeclarationTypeImpl buildGenericParameterDeclaration(@NotNull TypeScriptTypeParameter parameter) {
    TypeScriptType constraint = parameter.getTypeConstraint();
    TypeScriptType defaultType = parameter.getDefault();

    NotNullLazyValue<JSType> constraintLazyType = constraint == null ? null : NotNullLazyValue.atomicLazy(() -> constraint.getJSType());
    NotNullLazyValue<JSType> defaultLazyType = defaultType == null ? null : NotNullLazyValue.atomicLazy(() -> defaultType.getJSType());

    JSTypeGenericId id = parameter.getGenericId();
    JSTypeSource genericSource = JSTypeSourceFactory.createTypeSource(parameter, true);

    return new TypeScriptGenericDeclarationTypeImpl(
      id,
      constraintLazyType,
      defaultLazyType,
      genericSource,
      parameter.isConst()
    );
  }

  /**
   * Uses the resolved type's source function item as the resolved element.
   */
  public static @NotNull JSType applyTypeScriptGenericArguments(@NotNull JSFunctionTypeImpl resolvedType,
                                                                @NotNull JSCallExpression normalizedCall) {
    return applyTypeScriptGenericArguments(resolvedType, normalizedCall, resolvedType.getSourceFunctionItem());
  }

  /**
   * The evaluator is looked up for the call's PSI context, so the dialect of that context picks
   * the evaluator, and the default evaluation context is used.
   */
  public static @NotNull JSType applyTypeScriptGenericArguments(@NotNull JSFunctionType resolvedType,
                                                                @NotNull JSCallItem normalizedCall,
                                                                @Nullable PsiElement resolveResultElement) {
    return JSGenericTypesEvaluator.getEvaluator(normalizedCall.getPsiContext()).evaluateGenerics(resolvedType, normalizedCall, resolveResultElement, DEFAULT_CONTEXT);
  }

  /**
   * Maps the context class's generics onto a superclass's type parameters without explicit
   * arguments. A superclass that is not a type parameter owner, or whose parameter list is missing
   * or empty, gives an empty substitutor.
   */
  public static @NotNull JSTypeSubstitutor getTypeSubstitutorForExtendClass(@NotNull JSClass contextClass,
                                                                            @NotNull JSClass superPsiSuperClass) {
    if (!(superPsiSuperClass instanceof TypeScriptTypeParameterListOwner)) return JSTypeSubstitutor.EMPTY;

    TypeScriptTypeParameterList typeParameterList = ((TypeScriptTypeParameterListOwner)superPsiSuperClass).getTypeParameterList();
    if (typeParameterList == null) return JSTypeSubstitutor.EMPTY;

    TypeScriptTypeParameter[] parameters = typeParameterList.getTypeParameters();
    if (parameters.length == 0) return JSTypeSubstitutor.EMPTY;
    return processClassWithGenericArguments(contextClass, Collections.emptyList(), superPsiSuperClass, JSTypeSubstitutor.EMPTY);
  }
}
