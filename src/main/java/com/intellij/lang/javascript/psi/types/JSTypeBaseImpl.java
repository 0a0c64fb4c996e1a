/*
 * Implements the shared core of JavaScript, TypeScript and ActionScript type objects: each
 * instance keeps its source, a unique numeric id, a lazily computed hash and two identity caches.
 * Assignability runs from isDirectlyAssignableType through quick checks, substitution and generic
 * expansion, a recursion guard and the comparator cache, and only then reaches the subclass hook.
 * Equivalence checks identity, optional expansion of code-based types, language, strictness and
 * class, and then calls the subclass comparison. Substitution and record-type results are cached
 * on a resolved type id that is rebuilt when the PSI modification count changes. In unit-test
 * mode, extra checks re-run cached or mirrored computations and log errors on mismatch.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSOverflowTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSPresentableTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecursiveTypeTransformer;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSEvaluatorComplexityTracker;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSSimpleTransformer;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptCompilerType;
import com.intellij.lang.javascript.settings.JSSymbolPresentationProvider;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.StackOverflowPreventedException;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public abstract class JSTypeBaseImpl extends UserDataHolderBase implements JSType {
  /**
   * Counter for myId values. It starts at 1 and is incremented before use, so the first type gets
   * id 2. The ids are the values stored in the equality ring caches.
   */
  private static final AtomicLong TYPE_INDEXER = new AtomicLong(1);
  public static final Key<Boolean> CALL_ENV_KEY = Key.create("js.type.is.call.env");
  public static final Key<Boolean> EQ_EVALUATED = Key.create("eq.evaluated");
  public static final Key<Boolean> EQ_SKIP_SCOPE = Key.create("eq.no.lang");
  public static final Key<Boolean> IS_CHOOSING_FROM_OVERLOADS = Key.create("is.choosing.from.overloads");
  public static final Key<Boolean> IS_CHECKING_ASSIGNABILITY = Key.create("is.checking.assignability");
  public static final Key<Boolean> IS_FORCED_SUBSTITUTION = Key.create("is.forced.substitution");
  /**
   * Cache key under which asRecordType stores its result, for subclasses that enable
   * useCacheForRecordType.
   */
  private final static LocalTypeKey RECORD_TYPE_CACHE = JSType.createLocalTypeKey("js.record.type.cache.base");
  /**
   * Processing-context key for the resolved ids already entered by getFunctionTypes. A repeat id
   * ends the descent, so cyclic types do not loop.
   */
  protected static final Key<Set<JSResolvedTypeId>> VISITED_TYPES = Key.create("js.type.visited.set");
  /**
   * Test-only switch. While it is set, asRecordType throws for every type except static JSTypeImpl
   * instances.
   */
  private static boolean ASSERT_ON_RECORD_TYPE_USAGE;
  /**
   * Context keys that copyProcessingContextWithoutComparingCache carries over. TYPE_COMPARATOR is
   * not among them, so a copied context recomputes assignability instead of reading cached
   * comparisons.
   */
  private static final Key<?>[] IDS = {
    CALL_ENV_KEY, JSTypeComparingCache.SUBTYPING_CONTEXT, JSGenericTypesEvaluator.ourGenericArgumentsMapKey,
    JSGenericTypesEvaluator.ourHadContravariantGenerics, JSRecursiveTypeUtil.ASSIGNABLE_KEY, JSTypeComparingContextService.NULL_CHECKS
  };

  /**
   * Rebuilt by getResolvedTypeId whenever the modification count it was created for no longer
   * matches.
   */
  @Nullable private volatile JSResolvedTypeIdImpl myResolvedKey;
  /**
   * Created lazily by getEqualityStore. It holds the ids of types already found equivalent to this
   * one with allowResolve false, and only positive results are recorded.
   */
  @Nullable private volatile AtomicLongRingArray myEqualityCache;
  private @NotNull final JSTypeSource mySource;

  /**
   * Zero means the hash has not been computed yet. A hash that really computes to zero is
   * recomputed on every call, which gives the same value.
   */
  private int myHashCode = 0;
  private final long myId;

  public static @NotNull JSType getSelfNoTransformationType() {
    return Holder.SELF_NO_TRANSFORMATION;
  }

  public static @NotNull JSType getNullType() {
    return Holder.NULL_TYPE;
  }

  /**
   * Sets the static flag until parentDisposable is disposed. Because the flag is static, it
   * affects every type while it is on.
   */
  @TestOnly
  public static void assertOnRecordTypeUsage(@NotNull Disposable parentDisposable) {
    ASSERT_ON_RECORD_TYPE_USAGE = true;
    Disposer.register(parentDisposable, new Disposable() {
      @Override
      public void dispose() {
        ASSERT_ON_RECORD_TYPE_USAGE = false;
      }
    });
  }

  @Contract("!null->!null")
  public static ProcessingContext copyProcessingContextWithoutComparingCache(@Nullable ProcessingContext processingContext) {
    // Null gives null. Any other context gives a new context that holds only those IDS keys whose
    // values are non-null.
    if (processingContext == null) {
      return null;
    }
    ProcessingContext result = new ProcessingContext();
    for (Key<?> id : IDS) {
      Object e = processingContext.get(id);
      if (e != null) {
        result.put(id, e);
      }
    }

    return result;
  }

  protected JSTypeBaseImpl(@NotNull JSTypeSource source) {
    mySource = source;
    // The id is taken with incrementAndGet, so concurrent constructors get distinct values.
    long id = TYPE_INDEXER.incrementAndGet();
    // Zero is skipped, so no type is ever given id 0, even after the counter wraps around.
    if (id == 0) {
      id = TYPE_INDEXER.incrementAndGet();
    }
    myId = id;
  }

  /**
   * The factory runs through the resolved type id's local cache. When that id is invalid or has no
   * cache, the factory runs on every call. A null result falls back to this type.
   */
  @Override
  public final @NotNull JSType getResolveCachedType(@NotNull Supplier<? extends JSType> factory, @NotNull LocalTypeKey cacheKey) {
    JSResolvedTypeIdImpl key = getResolvedTypeId();
    JSType type = key.getLocalCachedValue(cacheKey, factory);
    return type == null ? this : type;
  }

  @Override
  public final @NotNull String getTypeText() {
    return JSType.super.getTypeText();
  }

  @Override
  public final @NotNull String getResolvedTypeText() {
    return JSType.super.getResolvedTypeText();
  }

  /**
   * The PRESENTABLE format gets the presentable builder. Every other format gets an overflow
   * builder that is told the format.
   */
  @Override
  public @NotNull String getTypeText(@NotNull TypeTextFormat format) {
    JSTypeTextStringBuilder typeBuilder;
    if (format == TypeTextFormat.PRESENTABLE) {
      typeBuilder = new JSPresentableTypeTextStringBuilder();
    }
    else {
      typeBuilder = new JSOverflowTypeTextStringBuilder(format);
    }
    buildTypeTextInner(format, typeBuilder);
    return typeBuilder.getResult();
  }

  @Override
  public final void buildTypeText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    buildTypeTextInner(format, typeTextBuilder);
  }

  private void buildTypeTextInner(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    ProgressManager.checkCanceled();
    // When the builder refuses the type, nothing is written and endProcessType is skipped, so
    // start and end calls stay paired.
    if (!typeTextBuilder.startProcessType(this)) return;
    buildTypeTextImpl(format, typeTextBuilder);
    typeTextBuilder.endProcessType(this);
  }

  protected abstract void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder);

  @Override
  public final @NotNull JSTypeSource getSource() {
    return mySource;
  }

  /**
   * The result is recorded in the assignable-error chain only when a context is supplied, because
   * that chain lives in the context.
   */
  @Override
  public final boolean isDirectlyAssignableType(@Nullable final JSType ownType, @Nullable ProcessingContext processingContext) {
    final boolean result = isDirectlyAssignableTypeWithCache(ownType, processingContext);

    if (processingContext != null) {
      JSTypesAssignableError.updateAssignableChain(this, ownType, result, processingContext);
    }

    return result;
  }

  /**
   * A null type is treated as assignable. Cheap checks run first. After that, both sides are
   * substituted in assignability mode, exotic literals are canonicalised, and a null result
   * becomes any. TypeScript generics are tried through the class hierarchy, and the remaining
   * generics are force-expanded before the recursion-guarded comparison.
   */
  private boolean isDirectlyAssignableTypeWithCache(@Nullable JSType elementType, @Nullable ProcessingContext processingContextOrNull) {
    if (elementType == null) {
      return true;
    }

    if (isDirectAssignableTypeSimple(elementType, processingContextOrNull)) return true;
    ProgressManager.checkCanceled();

    // A fresh context is created when none is given, so the recursion guard and generic mappings
    // always have somewhere to store their state.
    final ProcessingContext finalProcessingContext = processingContextOrNull == null ? new ProcessingContext() : processingContextOrNull;
    final Function<JSType, JSType> doSubstitute = t -> {
      final JSType canonicalType =
        TypeScriptTypeRelations.getCanonicalTypeForExoticLiterals(t.substitute(createSubstitutionContextForAssignability(finalProcessingContext)));
      return canonicalType != null ? canonicalType : JSAnyType.get(getSource());
    };

    JSType expandThis = doSubstitute.fun(this);
    JSType expandRType = doSubstitute.fun(elementType);

    // Aliases are unwrapped on both sides, so that two aliased generic instantiations can still be
    // compared by class hierarchy and generic arguments.
    if (isTypeScript()) {
      JSType unwrappedThis = expandThis instanceof JSAliasTypeImpl ? ((JSAliasTypeImpl)expandThis).getAlias() : expandThis;
      JSType unwrappedRType = expandRType instanceof JSAliasTypeImpl ? ((JSAliasTypeImpl)expandRType).getAlias() : expandRType;
      if (unwrappedThis instanceof JSGenericTypeImpl && unwrappedRType instanceof JSGenericTypeImpl && isDirectlyAssignableInClassHierarchy(
        unwrappedThis, unwrappedRType, finalProcessingContext)) {
        return true;
      }
    }

    // Force expansion turns each generic type into its expanded form, so the structural comparison
    // below works on members rather than on the generic wrapper.
    if (expandThis instanceof JSGenericTypeImpl) expandThis = ((JSGenericTypeImpl)expandThis).forceExpand(createSubstitutionContextForAssignability(finalProcessingContext));
    if (expandRType instanceof JSGenericTypeImpl) expandRType = ((JSGenericTypeImpl)expandRType).forceExpand(createSubstitutionContextForAssignability(finalProcessingContext));

    // When neither side changed during expansion, the check runs on this type under recursion
    // protection (an equal type from the substitution cache is no change: handed on, the recursion
    // guard would take the same pair for a cycle). Otherwise it is delegated to the expanded type,
    // whose own check does the caching and protection.
    if (equals(expandThis) && elementType.equals(expandRType)) {
      return JSRecursiveTypeUtil.computeWithRecursiveTypes(JSGenericTypeImpl.getGenericOwnerIdOrSelfId(this), JSGenericTypeImpl.getGenericOwnerIdOrSelfId(elementType), JSRecursiveTypeUtil.ASSIGNABLE_KEY,
                                                           elementType, finalProcessingContext, this::isDirectlyAssignableUnderRecursionProtection);
    }

    final JSType expandThisFinal = expandThis;
    // The recursion guard is still keyed on the unexpanded pair's owner ids, so a cycle that
    // passes through expansion is still detected.
    return JSRecursiveTypeUtil.computeWithRecursiveTypes(JSGenericTypeImpl.getGenericOwnerIdOrSelfId(this), JSGenericTypeImpl.getGenericOwnerIdOrSelfId(elementType), JSRecursiveTypeUtil.ASSIGNABLE_KEY,
                                                         expandRType, finalProcessingContext,
                                                         (rType, ctx) -> expandThisFinal.isDirectlyAssignableType(rType, ctx));
  }

  /**
   * Succeeds only on a strict positive result. When generic mappings are present, the check runs
   * on a copy of them. The copy is merged back only when TypeScript finds no generic compatibility
   * errors, so a failed attempt leaves the caller's mappings untouched.
   */
  private static boolean isDirectlyAssignableInClassHierarchy(@NotNull final JSType expandedThis,
                                                              @NotNull final JSType expandedRType,
                                                              @NotNull final ProcessingContext processingContext) {
    final JSGenericMappings genericArguments = processingContext.get(JSGenericTypesEvaluator.ourGenericArgumentsMapKey);
    if (genericArguments == null) {
      final JSTypeCastUtil.AssignableResult tmpResult =
        JSTypeCastUtil.isDirectlyAssignableInClassHierarchy(expandedThis, expandedRType, processingContext);
      if (tmpResult.isStrict() && tmpResult.isAssignable()) return true;
    } else {
      final JSGenericMappings localGenericArguments = genericArguments.copy();
      processingContext.put(JSGenericTypesEvaluator.ourGenericArgumentsMapKey, localGenericArguments);
      final JSTypeCastUtil.AssignableResult tmpResult =
        JSTypeCastUtil.isDirectlyAssignableInClassHierarchy(expandedThis, expandedRType, processingContext);
      // The original mappings go back into the context before any return. Later checks then see
      // the caller's mappings, not the trial copy.
      processingContext.put(JSGenericTypesEvaluator.ourGenericArgumentsMapKey, genericArguments);
      if (tmpResult.isStrict() && tmpResult.isAssignable()) {
        // The compatibility check uses its own context with a comparing cache. Only the null-check
        // mode and the generic parameter provider are carried over into it.
        ProcessingContext localProcessingContext = JSTypeComparingContextService.createProcessingContextWithCache(null);
        localProcessingContext.put(JSTypeComparingContextService.NULL_CHECKS, processingContext.get(JSTypeComparingContextService.NULL_CHECKS));
        localProcessingContext.put(
          JSGenericTypesEvaluator.genericParametersProvider,
          processingContext.get(JSGenericTypesEvaluator.genericParametersProvider)
        );

        if (!TypeScriptGenericTypesEvaluator.hasGenericsCompatibilityErrors(localGenericArguments.getMapping(), localProcessingContext, null)) {
          genericArguments.putAll(localGenericArguments);
          return true;
        }
      }
    }

    return false;
  }

  @ApiStatus.Internal
  protected static JSTypeSubstitutionContext createSubstitutionContextForAssignability(@Nullable ProcessingContext finalProcessingContext) {
    final JSTypeSubstitutionContext substitutionContext = new JSTypeSubstitutionContextImpl();
    if (finalProcessingContext != null && Boolean.TRUE.equals(finalProcessingContext.get(IS_CHOOSING_FROM_OVERLOADS))) {
      substitutionContext.putUserData(IS_CHOOSING_FROM_OVERLOADS, true);
    }
    substitutionContext.putUserData(IS_CHECKING_ASSIGNABILITY, true);
    return substitutionContext;
  }

  /**
   * A strict cache hit is returned, after a test-mode check that it matches a fresh computation. A
   * non-strict entry other than NO_CACHE is recomputed and stored as strict. When the cache
   * answers NO_CACHE or is absent, the result is computed and not stored.
   */
  private boolean isDirectlyAssignableUnderRecursionProtection(@NotNull JSType elementType, ProcessingContext finalProcessingContext) {
    final JSTypeComparingCache comparatorCache = finalProcessingContext.get(JSTypeComparingContextService.TYPE_COMPARATOR);
    if (comparatorCache != null) {
      final JSTypeCastUtil.AssignableResult fromCache = comparatorCache.areAssignableTypes(this, elementType, finalProcessingContext);
      if (fromCache.isStrict()) {
        checkCachedValue(elementType, finalProcessingContext, fromCache);
        return fromCache.isAssignable();
      }
      if (fromCache != JSTypeCastUtil.AssignableResult.NO_CACHE) {
        final boolean result = calculateAssignabilityWithoutCache(elementType, finalProcessingContext);
        comparatorCache.putAssignableTypes(this, elementType, finalProcessingContext, JSTypeCastUtil.toStrictAssignable(result));
        return result;
      }
    }
    return calculateAssignabilityWithoutCache(elementType, finalProcessingContext);
  }

  private boolean isDirectAssignableTypeSimple(@NotNull JSType elementType, @Nullable ProcessingContext processingContext) {
    // Any accepts every type, so this method returns true at once when this type is any.
    if (this instanceof JSAnyType) return true;

    // In TypeScript, the TS unknown instance is not assignable to any type other than any.
    if (isTypeScript() && elementType == JSUnknownType.TS_INSTANCE) {
      return false;
    }

    // Equivalence is checked with allowResolve set to false only for Ecma types. For all other
    // types the check may resolve.
    if (isEquivalentTo(elementType, processingContext, !isEcma())) return true;

    // In subtyping mode, any on the right is not assignable to a non-any type. This overrides the
    // always-assignable rule below.
    if (JSTypeComparingContextService.isSubtyping(processingContext) && elementType instanceof JSAnyType) return false;
    return checkAlwaysAssignableType(elementType, processingContext);
  }

  protected boolean checkAlwaysAssignableType(@NotNull JSType elementType, @Nullable ProcessingContext processingContext) {
    return JSTypeCastUtil.isAlwaysAssignableType(elementType, isJavaScript() && elementType.isJavaScript(), processingContext, null);
  }

  private boolean calculateAssignabilityWithoutCache(@NotNull JSType elementType,
                                                     @NotNull ProcessingContext processingContext) {
    // A fresh object literal loses its freshness before the structural check. In TypeScript the
    // original fresh type is then checked for excess properties.
    JSFreshObjectLiteralType freshType = elementType instanceof JSFreshObjectLiteralType ? (JSFreshObjectLiteralType)elementType : null;
    if (freshType != null) {
      elementType = ((JSFreshObjectLiteralType)elementType).removeFreshness();
    }

    boolean result =
      isDirectlyAssignableTypeImpl(elementType, processingContext) &&
      (!isTypeScript() || freshType == null || JSTypeCastUtil.compareByExcessProperties(this, freshType, processingContext));

    return result;
  }

  /**
   * Test-only check. It recomputes without the comparing cache and logs an error when the cached
   * answer differs from the fresh one.
   */
  private void checkCachedValue(@NotNull JSType elementType, @NotNull ProcessingContext processingContext, @NotNull JSTypeCastUtil.AssignableResult fromCache) {
    if (!Holder.TEST_MODE) {
      return;
    }
    final ProcessingContext newProcessingContext = copyProcessingContextWithoutComparingCache(processingContext);
    boolean result = calculateAssignabilityWithoutCache(elementType, newProcessingContext);
    if (fromCache.isAssignable() != result) {
      String message =
        String.format("checkCachedValue failed. This: %s;\nElement: %s;\nFrom cache: %s;\nIsAssignable:%s",
                      getTypeText(), elementType.getTypeText(), fromCache, result);
      Logger.getInstance(getClass()).error(message);
    }
  }

  /**
   * Subclass hook that decides assignability once the caching and recursion layers have run. By
   * default it takes the assignable flag from the common result.
   */
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return isDirectlyAssignableTypeCommon(elementType, processingContext).isAssignable();
  }

  protected @NotNull JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType,
                                                                                    @NotNull ProcessingContext processingContext) {
    return JSTypeCastUtil.isDirectlyAssignableTypeCommon(this, elementType, processingContext);
  }

  @Override
  public final void accept(@NotNull JSRecursiveTypeVisitor visitor) {
    visitor.visitJSTypeBaseImpl(this);
  }

  /**
   * Outside test mode this does nothing. In test mode, the base version throws as soon as a
   * subclass has a non-static field of a JSType type, so any subclass holding nested types must
   * override it.
   */
  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    if (!Holder.TEST_MODE) {
      return;
    }
    // Let's check by reflection that children were visited
    List<Field> fields = ReflectionUtil.collectFields(getClass());
    fields.forEach(el -> {
      if (Modifier.isStatic(el.getModifiers())) return;
      Class<?> type = el.getType();
      if (JSType.class.isAssignableFrom(type)) {
        throw new AssertionError("Type must visit all nested types " + getClass());
      }

      if (Collection.class.isAssignableFrom(type)) {
        Class<?> componentType = type.getComponentType();
        //noinspection ConstantConditions
        if (componentType != null && JSType.class.isAssignableFrom(type)) {
          throw new AssertionError("Type must visit all nested types " + getClass());
        }
      }
    });
  }

  public final @Nullable PsiFile getScope() {
    return mySource.getScope();
  }

  /**
   * Picks the dialect from the source language and returns that dialect's type helper. A language
   * other than JS, TS or AS throws IncompatibleClassChangeError.
   */
  protected final @NotNull JSTypeHelper getTypeHelper() {
    final JSLanguageDialect dialect;
    switch (getSource().getLanguage()) {
      case JS:
        dialect = JavascriptLanguage.INSTANCE;
        break;
      case TS:
        dialect = JavaScriptSupportLoader.TYPESCRIPT;
        break;
      case AS:
        dialect = JavaScriptSupportLoader.ECMA_SCRIPT_L4;
        break;
      default:
        throw new IncompatibleClassChangeError();
    }
    return JSDialectSpecificHandlersFactory.forLanguage(dialect).getTypeHelper();
  }

  @Override
  @Deprecated
  public @Nullable JSClass resolveClass() {
    return JSType.super.resolveClass();
  }

  @Override
  public final @NotNull JSType transformTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> transformation) {
    // A plain function is wrapped in a cacheable transformer, so both call paths go through the
    // recursive transformation below.
    if (transformation instanceof JSRecursiveTypeTransformer) {
      return transformTypeHierarchy((JSRecursiveTypeTransformer)transformation);
    }

    final JSRecursiveTypeTransformer cacheableTypeTransformer = new JSCacheableTypeTransformer(transformation);
    return transformTypeHierarchy(cacheableTypeTransformer);
  }

  @Override
  public @NotNull JSType transformTypeHierarchy(@NotNull JSRecursiveTypeTransformer transformation) {
    ProgressManager.checkCanceled();

    // The transformer drives the recursion and calls back into
    // transformTypeOrCopyWithTransformation for this type.
    return transformation.transformRecursive(this, this::transformTypeOrCopyWithTransformation);
  }

  /**
   * When the function returns this type unchanged, nested types are transformed through
   * copyTypeHierarchy. When it returns the self-no-transformation sentinel, this type is kept and
   * its children are not visited. Any other result replaces the type.
   */
  private @NotNull JSType transformTypeOrCopyWithTransformation(@NotNull Function<? super JSType, ? extends JSType> transformation) {
    final JSType transformedType = transformation.fun(this);

    if (this == transformedType) {
      final JSType result = copyTypeHierarchy(transformation, mySource);
      checkUselessCopy(transformation, result);
      return result;
    }

    if (transformedType == getSelfNoTransformationType()) {
      return this;
    }

    checkUselessCopy(transformation, transformedType);
    return transformedType;
  }

  /**
   * Test-only check. It logs an error when a resolved-id transformer produced a distinct type with
   * the same source and an equal resolved id, because an unchanged hierarchy should keep the same
   * instance.
   */
  private void checkUselessCopy(@NotNull Function<? super JSType, ? extends JSType> transformation, @NotNull JSType result) {
    if (!Holder.TEST_MODE) {
      return;
    }
    if (transformation instanceof JSCacheableTypeTransformerResolvedIdBase &&
        result.getSource() == getSource() &&
        result != this &&
        result.getResolvedTypeId().equals(getResolvedTypeId())) {
      Logger.getInstance(getClass()).error(
        "Useless type copy " + getTypeText() + ". \nTypes must be the same if there are no changes in nested types.");
    }
  }

  /**
   * Test-only check. It repeats the comparison from the other side in a new context that carries
   * only the EQ flags. Code-based types are expanded first when EQ_EVALUATED applies, as
   * isEquivalentTo does.
   */
  private void checkSymmetrical(@NotNull JSType rType,
                                @NotNull ProcessingContext oldContext,
                                boolean result,
                                boolean allowResolve) {
    if (!Holder.TEST_MODE) {
      return;
    }
    ProcessingContext context = new ProcessingContext();
    boolean eqEvaluated = allowResolve && oldContext.get(EQ_EVALUATED) == Boolean.TRUE;
    boolean eqSkipScope = allowResolve && oldContext.get(EQ_SKIP_SCOPE) == Boolean.TRUE;
    JSType thisType = this;

    if (eqEvaluated) {
      context.put(EQ_EVALUATED, Boolean.TRUE);
      thisType = expandCodeBased(this);
      rType = expandCodeBased(rType);
    }
    if (eqSkipScope) {
      context.put(EQ_SKIP_SCOPE, true);
    }

    if (result != ((JSTypeBaseImpl)rType).isEquivalentToWithSameClass(thisType, context, allowResolve)) {
      Logger logger = Logger.getInstance(getClass());
      logger.error("isEquivalentTo must be a symmetrical relation: "
                   + getTypeText() + ", " + rType.getTypeText() + ": class " + thisType.getClass().getName());
    }
  }

  /**
   * Default for types without nested types: returning this tells the caller that nothing was
   * copied.
   */
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    return this;
  }

  @Override
  public final boolean isEquivalentTo(@Nullable JSType type, @Nullable ProcessingContext processingContext) {
    return isEquivalentTo(type, processingContext, true);
  }

  @Override
  public final boolean isEquivalentTo(@Nullable JSType type,
                                      @Nullable ProcessingContext processingContext,
                                      boolean allowResolve) {
    // Identity and null are decided before any context is created or any cache is read.
    if (this == type) return true;
    if (type == null) return false;
    // With EQ_EVALUATED and resolution allowed, code-based types are compared by their
    // substitution. The method recurses only when at least one side actually changed, which
    // prevents endless self-recursion.
    boolean eqEvaluated = processingContext != null && allowResolve && processingContext.get(EQ_EVALUATED) == Boolean.TRUE;
    if (eqEvaluated) {
      JSType thisType = expandCodeBased(this);
      JSType rType = expandCodeBased(type);
      if (thisType != this || type != rType) {
        return thisType.isEquivalentTo(rType, processingContext, true);
      }
    }
    // Without resolution, types from different languages, or with different strictness, are never
    // equivalent.
    if (!allowResolve) {
      final JSTypeSource rSource = type.getSource();
      final JSTypeSource thisSource = getSource();

      if (rSource.getLanguage() != thisSource.getLanguage()) {
        return false;
      }

      if (rSource.isStrict() != thisSource.isStrict()) {
        return false;
      }
    }
    final Class<? extends JSTypeBaseImpl> thisClass = getClass();
    final Class<? extends JSType> typeClass = type.getClass();
    // Exact class equality lets every subclass assume that rType has its own class inside
    // isEquivalentToWithSameClass.
    if (!thisClass.equals(typeClass)) return false;

    // The ring cache is used only for comparisons without resolution. Resolved comparisons are
    // cached by JSResolvedTypeIdImpl instead.
    if (!allowResolve) {
      AtomicLongRingArray store = myEqualityCache;
      if (store != null && store.hasLong(((JSTypeBaseImpl)type).myId)) {
        return true;
      }
    }

    if (processingContext == null) {
      processingContext = new ProcessingContext();
    }

    ProgressManager.checkCanceled();
    boolean result = isEquivalentToWithSameClass(type, processingContext, allowResolve);
    checkSymmetrical(type, processingContext, result, allowResolve);

    // Only positive results without resolution are stored, so a negative answer is recomputed each
    // time.
    if (result && !allowResolve) {
      AtomicLongRingArray store = getEqualityStore();
      store.addLong(((JSTypeBaseImpl)type).myId);
    }

    return result;
  }

  /**
   * Code-based types are replaced by their substitution, and any other type is returned as it is.
   */
  private static @NotNull JSType expandCodeBased(@NotNull JSType type) {
    JSType rType = type;
    if (type instanceof JSCodeBasedType) {
      rType = type.substitute();
    }
    return rType;
  }

  @Override
  public final @NotNull JSType copyWithStrict(boolean strict) {
    final JSTypeSource source = getSource();
    // Returns the same instance when the strictness already matches, and otherwise copies the
    // source with the new flag.
    if (source.isStrict() == strict) return this;

    return withNewSource(JSTypeSourceFactory.copyTypeSource(source, strict));
  }

  protected abstract @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source);

  @Override
  public final @NotNull JSType withNewSource(@NotNull JSTypeSource source) {
    return copyWithNewSource(source);
  }

  /**
   * Subclass comparison. isEquivalentTo calls it only after checking that both types have the same
   * class, so the cast in checkSymmetrical holds.
   */
  protected abstract boolean isEquivalentToWithSameClass(@NotNull JSType rType,
                                                         @Nullable ProcessingContext processingContext,
                                                         boolean allowResolve);

  @Override
  public final @NotNull JSRecordType asRecordType() {
    // The test flag exempts only JSTypeImpl instances in the static context.
    if (ASSERT_ON_RECORD_TYPE_USAGE && !(this instanceof JSTypeImpl && ((JSTypeImpl)this).getJSContext() == JSContext.STATIC)) {
      throw new AssertionError("Record type must be not used");
    }
    ProgressManager.checkCanceled();
    JSType result = useCacheForRecordType() ? getResolveCachedType(this::asRecordTypeNoCache, RECORD_TYPE_CACHE) : asRecordTypeNoCache();
    // Whatever the cache holds, a result that is not a record type comes back as NO_RECORD_TYPE.
    return result instanceof JSRecordType ? (JSRecordType)result : JSTypeCastUtil.NO_RECORD_TYPE;
  }

  protected boolean useCacheForRecordType() {
    return false;
  }

  /**
   * By default, caching is allowed exactly when the type can be substituted at all.
   */
  protected boolean useCacheForSubstitute() {
    return canBeSubstituted();
  }

  /**
   * The listed kinds always substitute to themselves, so substituteNoCache returns them directly.
   */
  protected final boolean canBeSubstituted() {
    return !(this instanceof JSUtilType) &&
           !(this instanceof JSFunctionType) &&
           !(this instanceof JSAliasTypeImpl) &&
           !(this instanceof JSGenericParameterImpl) &&
           !(this instanceof JSRecordType) &&
           !(this instanceof TypeScriptCompilerType)
      ;
  }

  /**
   * Ecma types have no record form. For all other types the record is built by the comparing
   * service.
   */
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    return isEcma()
           ? JSTypeCastUtil.NO_RECORD_TYPE :
           JSTypeComparingContextService.buildRecordType(this);
  }

  @Override
  public final @NotNull JSType substitute() {
    // Ecma and non-substitutable types return themselves. A null substitution, which only a cycle
    // produces here, becomes any.
    if (isEcma() || !canBeSubstituted()) return this;
    JSType result = substitute(new JSTypeSubstitutionContextImpl());
    return result == null ? JSAnyType.get(getSource()) : result;
  }

  @Override
  public final @Nullable JSType substitute(@NotNull JSTypeSubstitutionContext context) {
    ProgressManager.checkCanceled();
    // Results are cached only when the type and the context both allow it. The forced-substitution
    // key takes priority over the assignability key, and plain substitution uses SUBSTITUTE.
    if (useCacheForSubstitute() && context.canCache()) {
      JSResolvedTypeIdImpl key = getResolvedTypeId();
      boolean canCacheNull = context.canCacheNull();

      LocalTypeKey cacheKey = SUBSTITUTE;
      if (context.getUserData(IS_FORCED_SUBSTITUTION) == Boolean.TRUE) {
        cacheKey = SUBSTITUTE_FORCIBLY;
      }
      else if (context.getUserData(IS_CHECKING_ASSIGNABILITY) == Boolean.TRUE) {
        cacheKey = SUBSTITUTE_FOR_ASSIGNABILITY;
      }

      // A null result is cached as the NULL_TYPE sentinel only when the context permits caching
      // null. Otherwise null goes into the cache as it is.
      JSType substitute = key.getLocalCachedValue(cacheKey, () -> {
        JSType res = substituteAndOptimizeNoCache(context);
        if (res == null && canCacheNull) {
          return getNullType();
        }
        return res;
      });
      // The sentinel is compared by identity and mapped back to null, so callers never see it.
      substitute = substitute == getNullType() ? null : substitute;
      return substitute;
    }
    return substituteAndOptimizeNoCache(context);
  }

  private @Nullable JSType substituteAndOptimizeNoCache(@NotNull JSTypeSubstitutionContext context) {
    JSType substitute = substituteNoCache(context);
    substitute = optimizeTypeInSubstitute(substitute);
    return substitute;
  }

  private @Nullable JSType substituteNoCache(@NotNull JSTypeSubstitutionContext context) {
    if (!canBeSubstituted()) return this;
    // add returns false when this type is already being substituted in the same context. Null is
    // returned then to break the cycle.
    if (!context.add(this)) {
      return null;
    }
    JSType substitute = substituteImpl(context);
    if (substitute == null) return null;
    if (substitute == this) {
      return substitute;
    }

    substitute = optimizeTypeInSubstitute(substitute);

    // A changed result is substituted again in the same context until it settles or reaches a
    // visited type. For example, an alias of an alias resolves fully in one call.
    if (!context.isVisited(substitute)) {
      return substitute.substitute(context);
    }
    return substitute;
  }

  /**
   * Composite results are optimised as substitution output. Other types and null pass through as
   * they are.
   */
  static @Nullable JSType optimizeTypeInSubstitute(@Nullable JSType substitute) {
    return JSCompositeTypeFactory.optimizeTypeIfComposite(substitute, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_SUBSTITUTE);
  }

  /**
   * Default substitution leaves the type as it is, which ends the loop in substituteNoCache.
   */
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    return this;
  }

  /**
   * Replaces the sources of only those types whose source is empty.
   */
  @Contract(value = "!null,_ -> !null", pure = true)
  public static JSType replaceEmptySourceRecursive(@Nullable JSType type, @NotNull JSTypeSource newSource) {
    // The comparison is by identity with EMPTY, and sources of nested types that are not empty
    // stay as they are.
    return replaceSourceRecursive(type, newSource, oldSource -> oldSource == JSTypeSource.EMPTY, false);
  }

  @Deprecated
  public static JSType replaceSourceRecursive(@Nullable JSType type, @NotNull JSTypeSource newSource) {
    // Replaces every source without condition and also clears record member sources.
    return replaceSourceRecursive(type, newSource, Conditions.alwaysTrue(), true);
  }

  @Contract("!null, _ -> !null")
  public static JSType copyWithLanguageRecursive(@Nullable JSType type, @NotNull JSTypeSource.SourceLanguage sourceLanguage) {
    // Types already in the target language keep their exact source object, so SourceTransformer
    // leaves them untouched.
    return replaceSourceRecursive(type, currentType -> {
      JSTypeSource currentTypeSource = currentType.getSource();
      return currentTypeSource.getLanguage() == sourceLanguage ? currentTypeSource : currentTypeSource.copyWithNewLanguage(sourceLanguage);
    }, false);
  }

  private static JSType replaceSourceRecursive(@Nullable JSType type,
                                               @NotNull JSTypeSource newSource,
                                               @NotNull Condition<? super JSTypeSource> replaceCondition,
                                               boolean nullizeRecordMemberSource) {
    if (type == null) return null;
    // The condition picks between keeping the current source and taking newSource, separately for
    // each nested type.
    return replaceSourceRecursive(type, currentType -> {
      JSTypeSource currentSource = currentType.getSource();
      return !replaceCondition.value(currentSource) ? currentSource : newSource;
    }, nullizeRecordMemberSource);
  }

  @Contract("!null, _, _ -> !null")
  public static JSType replaceSourceRecursive(@Nullable JSType type,
                                               @NotNull Function<? super JSTypeBaseImpl, JSTypeSource> createNewSource,
                                               boolean nullizeRecordMemberSource) {
    if (type == null) {
      return null;
    }
    // SourceTransformer visits the whole hierarchy and copies only the types whose source changes.
    return type.transformTypeHierarchy(new SourceTransformer(createNewSource, nullizeRecordMemberSource));
  }

  /**
   * Falls back to the superclass hash. Subclasses with value equality override this so that equal
   * types hash alike.
   */
  protected int hashCodeImpl() {
    return super.hashCode();
  }

  /**
   * Equality check with resolution allowed, used by JSResolvedTypeIdImpl.equals.
   */
  protected boolean resolvedEquals(@Nullable JSType rType) {
    return isEquivalentTo(rType, null, true);
  }

  protected final int getSourceHashCode() {
    final PsiElement element = getSourceElement();
    // Types that go by their source element are equal without one, so they then hash alike.
    return element != null ? element.hashCode() : 0;
  }

  /**
   * The key is kept while the modification count is unchanged. For example, a key made at count 42
   * is replaced at count 43, and its cached values go with it. Without a valid source element, the
   * track id is -1 and no cache is attached.
   */
  @Override
  public final @NotNull JSResolvedTypeIdImpl getResolvedTypeId() {
    JSResolvedTypeIdImpl key = myResolvedKey;
    PsiElement element = getSource().getSourceElement();
    boolean isElementValid = element != null && element.isValid();
    Project project = isElementValid ? element.getProject() : null;
    long trackId = isElementValid ? PsiModificationTracker.getInstance(project).getModificationCount() : -1L;

    // Two threads may both build a new key here. The later write wins, and either key serves the
    // same modification count.
    if (key == null || key.myTrackId != trackId) {
      JSResolvedTypeIdCache cache = null;
      if (project != null) {
        cache = JSTypeComparingContextService.getService(project).getResolvedTypeIdCacheCache();
      }
      key = new JSResolvedTypeIdImpl(trackId, cache);
      myResolvedKey = key;
    }
    return key;
  }

  /**
   * PRESENTABLE text, and CODE text for TypeScript, use the separator chosen for the source
   * element. All other cases use the default provider's separator.
   */
  protected @NotNull String getTypeSeparator(@NotNull JSType.TypeTextFormat format) {
    String separator =
      format == JSType.TypeTextFormat.PRESENTABLE || isTypeScript() && format == JSType.TypeTextFormat.CODE ?
      JSSymbolPresentationProvider.getDefaultTypeSeparator(getSource().getSourceElement()) :
      JSSymbolPresentationProvider.DEFAULT.getTypeSeparator(null);
    return separator;
  }

  @Override
  public final @NotNull Stream<JSType> getFunctionTypes(@NotNull ProcessingContext processingContext, boolean newCallSignatures) {
    ProgressManager.checkCanceled();
    // Wrapped types delegate to their unwrapped form before the visited check, so the visited set
    // only records unwrapped types.
    JSType toProcess = JSTypeUtils.unwrapType(this);
    if (toProcess != this) {
      return toProcess.getFunctionTypes(processingContext, newCallSignatures);
    }

    Set<JSResolvedTypeId> set = processingContext.get(VISITED_TYPES);
    if (set == null) {
      processingContext.put(VISITED_TYPES, set = new HashSet<>());
    }
    // A type seen again returns itself instead of recursing. In test mode it can throw instead, to
    // flag the cycle.
    if (!set.add(getResolvedTypeId())) {
      if (Holder.TEST_MODE && JSEvaluatorComplexityTracker.isAssertOnPrevention()) {
        throw new StackOverflowPreventedException("Infinite function type evaluation " + getTypeText());
      }
      return Stream.of(this);
    }

    JSType substitute;
    // Always-assignable types other than unions or intersections, and types whose substitution is
    // still evaluable, stand for themselves as function types.
    if (checkAlwaysAssignableType(this, processingContext) && !(this instanceof JSUnionOrIntersectionType)) {
      return Stream.of(this);
    }
    else if ((substitute = substitute()) instanceof JSEvaluableType) {
      return Stream.of(this);
    }
    else if (substitute != this) {
      // A type that substitutes to a different type takes that type's function types.
      return substitute.getFunctionTypes(processingContext, newCallSignatures);
    }

    return getFunctionTypesImpl(processingContext, newCallSignatures);
  }

  /**
   * Expects VISITED_TYPES to be set, as getFunctionTypes does before calling the impl hook. The
   * visited set is copied, so marks made in one branch do not leak into its siblings.
   */
  protected static @NotNull ProcessingContext copyProcessingContextForFunctionTypes(@NotNull ProcessingContext processingContext,
                                                                                    boolean strict) {
    ProcessingContext newContext = new ProcessingContext();
    newContext.put(JSTypeComparingContextService.NULL_CHECKS, strict);
    Set<JSResolvedTypeId> visited = processingContext.get(VISITED_TYPES);
    newContext.put(VISITED_TYPES, new HashSet<>(visited));

    return newContext;
  }

  protected @NotNull Stream<JSType> getFunctionTypesImpl(@NotNull ProcessingContext processingContext, boolean newCallSignatures) {
    return Stream.empty();
  }

  /**
   * TypeScript gets a record with no members, and other languages get NO_RECORD_TYPE.
   */
  protected final @NotNull JSRecordType emptyRecordType() {
    return isTypeScript() ? new JSRecordTypeImpl(getSource(), Collections.emptyList()) : JSTypeCastUtil.NO_RECORD_TYPE;
  }

  @Override
  public int hashCode() {
    // The hash combines the subclass value, the class and strictness, matching equals, which needs
    // the same class and the same strictness.
    int code = myHashCode;
    if (code == 0) {
      myHashCode = code = Objects.hash(hashCodeImpl(), getClass(), isSourceStrict());
    }
    return code;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality never resolves, so it also requires the same language and strictness and can use
    // the ring cache.
    if (obj instanceof JSType) {
      return isEquivalentTo((JSType)obj, null, false);
    }
    return false;
  }

  /**
   * Double-checked locking on the volatile field, so that at most one store is published for each
   * type.
   */
  private @NotNull AtomicLongRingArray getEqualityStore() {
    AtomicLongRingArray tmp = myEqualityCache;
    if (tmp == null) {
      synchronized (this) {
        tmp = myEqualityCache;
        if (tmp == null) {
          myEqualityCache = tmp = new AtomicLongRingArray();
        }
      }
    }
    return tmp;
  }

  @Override
  public String toString() {
    return getTypeText();
  }

  /**
   * Holder initialises these lazily. The two sentinels are distinct JSAnyType instances and are
   * recognised only by identity.
   */
  private static final class Holder {
    private final static boolean TEST_MODE = ApplicationManager.getApplication().isUnitTestMode();

    private final static JSType SELF_NO_TRANSFORMATION = new JSAnyType(JSTypeSource.SourceLanguage.JS) {
      @Override
      public String toString() {
        return "Self type";
      }
    };

    private final static JSType NULL_TYPE = new JSAnyType(JSTypeSource.SourceLanguage.JS) {
      @Override
      public String toString() {
        return "Null type";
      }
    };
  }

  /**
   * Replaces type sources throughout a hierarchy using the given function. The record-member flag
   * is exposed so that record types can consult it when they copy members.
   */
  public static final class SourceTransformer extends JSCacheableTypeTransformerBase implements JSSimpleTransformer {
    private final @NotNull Function<? super JSTypeBaseImpl, JSTypeSource> myCreateNewSource;
    private final boolean myNullizeRecordMemberSource;

    public SourceTransformer(@NotNull Function<? super JSTypeBaseImpl, JSTypeSource> createNewSource, boolean nullizeRecordMemberSource) {
      myCreateNewSource = createNewSource;
      myNullizeRecordMemberSource = nullizeRecordMemberSource;
    }

    @Override
    public @NotNull JSType fun(@NotNull JSType currentType) {
      if (!(currentType instanceof JSTypeBaseImpl)) {
        assert false;
        return currentType;
      }

      JSTypeSource newSource = myCreateNewSource.fun((JSTypeBaseImpl)currentType);
      JSTypeSource currentSource = currentType.getSource();

      // An unchanged source returns the same instance, which tells the recursion that nothing
      // changed here.
      if (currentSource == newSource) return currentType;

      // The children are rebuilt with this transformer first. When the copy is the same type or
      // still has another source, withNewSource applies the new source directly.
      JSType type = ((JSTypeBaseImpl)currentType).copyTypeHierarchy(this, newSource);

      if (type == currentType || type.getSource() != newSource) {
        type = currentType.withNewSource(newSource);
      }
      return type;
    }

    public boolean isNullizeRecordMemberSource() {
      return myNullizeRecordMemberSource;
    }
  }

  /**
   * Identity of a type for one PSI modification count. It serves as the key for the local value
   * cache, and its equality compares owners with resolution.
   */
  public final class JSResolvedTypeIdImpl implements JSResolvedTypeId {
    private final long myTrackId;
    private final @Nullable JSResolvedTypeIdCache myCache;
    /**
     * Holds the ids of owners already found equal with resolution. Only positive results are
     * stored.
     */
    private final AtomicLongRingArray myEqualityResolveCache = new AtomicLongRingArray();

    public JSResolvedTypeIdImpl(long trackId, @Nullable JSResolvedTypeIdCache cache) {
      myTrackId = trackId;
      myCache = cache;
    }

    public boolean isValid() {
      // -1 is the track id used when the source element is missing or invalid. Such keys never use
      // the cache.
      return myTrackId != -1;
    }

    @Override
    public int hashCode() {
      // The hash is the owner type's hash, which keeps it consistent with equals, since equals
      // compares owners.
      return JSTypeBaseImpl.this.hashCode();
    }

    @Override
    public @NotNull JSType getOwnerType() {
      return JSTypeBaseImpl.this;
    }

    @Override
    public <T> @Nullable T getLocalCachedValue(@NotNull Key<T> key, @NotNull Supplier<? extends T> supplier) {
      // Without validity or a cache, the supplier runs on every call and nothing is stored.
      return isValid() && myCache != null ? myCache.getLocalCachedValue(this, key, supplier) : supplier.get();
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) return true;
      // Equal hashes are required first. The id cache is then checked before the full resolved
      // comparison, whose positive result is recorded.
      if (obj instanceof JSResolvedTypeId && obj.hashCode() == hashCode()) {
        JSType owner = ((JSResolvedTypeId)obj).getOwnerType();
        JSTypeBaseImpl ownerImpl = ObjectUtils.tryCast(((JSResolvedTypeId)obj).getOwnerType(), JSTypeBaseImpl.class);

        if (ownerImpl != null && myEqualityResolveCache.hasLong(ownerImpl.myId)) {
          return true;
        }

        boolean result = JSTypeBaseImpl.this.resolvedEquals(owner);
        if (ownerImpl != null && result) {
          myEqualityResolveCache.addLong(ownerImpl.myId);
        }

        return result;
      }
      return false;
    }

    @Override
    public String toString() {
      return JSTypeBaseImpl.this.toString();
    }
  }
}
