/*
 * Models a parameterized type: a nested owner type applied to an ordered, unmodifiable list of
 * argument types. Construction normalizes the arguments, placing named substitutors by the owner's
 * type parameter names. Serialization writes the nested type and then the arguments, and the
 * reading constructor reads them back in that order. Assignability checks take a TypeScript path
 * when either side is TypeScript, which relies on expansion and the class hierarchy, and otherwise
 * compare the owners and the arguments pairwise. Substitution expands the owner with the arguments
 * as generics, and forceExpand sets the IS_FORCED_SUBSTITUTION flag on the shared context for the
 * length of one call.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSGenericTypeImpl extends JSTypeBaseImpl {
  private static final Logger LOGGER = Logger.getInstance(JSGenericTypeImpl.class);
  /**
   * Owner type that the arguments apply to; when its source element declares TypeScript type
   * parameters, their names decide where named arguments go.
   */
  private final @NotNull JSType myType;
  /**
   * Normalized by computeActualArguments, so it can hold fewer entries than were passed when named
   * substitutors cannot be placed.
   */
  private final @NotNull List<JSType> myArguments;

  public JSGenericTypeImpl(@NotNull JSTypeSource source, @NotNull JSType type, @NotNull JSType argument) {
    this(source, type, Collections.singletonList(argument));
  }

  /**
   * Reads the nested type and then the argument list, the same order serialize writes them, so the
   * two must change together.
   */
  JSGenericTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    this(source, JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream), JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream));
  }

  public JSGenericTypeImpl(@NotNull JSTypeSource source, @NotNull JSType type, @NotNull List<JSType> arguments) {
    super(source);
    myType = type;
    final List<JSType> fixedList = computeActualArguments(type, arguments);
    myArguments = Collections.unmodifiableList(fixedList);
  }

  /**
   * Returns the input list itself when every argument is non-null and none is a named substitutor.
   * Otherwise positional arguments keep their order, nulls are logged and replaced by any, and
   * named substitutors are collected by the index of their generic name. Example: owner <K, V>
   * with [string, {V: number}] gives positional [string] and pending {1: number}, so the result is
   * [string, number]. Named substitutors whose name is not found, or whose owner declares no type
   * parameters, are dropped.
   */
  private static @NotNull List<JSType> computeActualArguments(@NotNull JSType type, @NotNull List<JSType> arguments) {
    if (ContainerUtil.all(arguments, argument -> argument != null && !(argument instanceof JSNamedTypeSubstitutorType))) {
      return arguments;
    }
    final List<JSType> newArgs = new ArrayList<>(arguments.size());
    final PsiElement sourceElement = type.getSource().getSourceElement();
    List<String> typeParameterNames = null;
    if (sourceElement instanceof TypeScriptTypeParameterListOwner) {
      typeParameterNames = ContainerUtil.map(((TypeScriptTypeParameterListOwner)sourceElement).getTypeParameters(), TypeScriptTypeParameter::getName);
    }
    final Int2ObjectMap<JSType> toInsert = new Int2ObjectOpenHashMap<>();
    for (JSType arg : arguments) {
      if (arg instanceof JSNamedTypeSubstitutorType) {
        if (typeParameterNames != null) {
          final int index = typeParameterNames.indexOf(((JSNamedTypeSubstitutorType)arg).getGenericName());
          if (index != -1) {
            toInsert.put(index, ((JSNamedTypeSubstitutorType)arg).getRealType());
          }
        }
      }
      else {
        if (arg == null) {
          LOGGER.error("Generic argument must be not null");
          arg = JSAnyType.get(type.getSource());
        }
        newArgs.add(arg);
      }
    }

    // The hash map's key order is unspecified, so keys are sorted to append pending values in
    // parameter order.
    final int[] keys = toInsert.keySet().toIntArray();
    Arrays.sort(keys);
    for (int key : keys) {
      // Only indices at or past the current end are appended, and gaps are not filled. With owner
      // <K, V> and only {V: number}, index 1 is at least size 0, so number lands at position 0. A
      // named value whose index is already taken by a positional argument is discarded.
      if (key >= newArgs.size()) {
        newArgs.add(toInsert.get(key));
      }
    }

    return newArgs;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // The base data goes first, matching the order the reading constructor expects.
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
    JSTypeSerializer.TYPES_SERIALIZER.write(myArguments, outputStream);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
    for (JSType argument : getArguments()) {
      argument.accept(visitor);
    }
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull TypeTextFormat format, final @NotNull JSTypeTextBuilder builder) {
    // Outside TypeScript the text is the nested type, parenthesized when the serializer says it
    // needs wrapping, then a dot for ActionScript sources, then the argument list, as in
    // Vector.<int>.
    if (!isTypeScript()) {
      final boolean wrapInBraces = JSTypeUtils.isNeedWrapTypeForSerialization(myType);

      if (wrapInBraces) {
        builder.append("(");
      }
      myType.buildTypeText(format, builder);
      if (wrapInBraces) {
        builder.append(")");
      }

      if (getSource().getLanguage() == JSTypeSource.SourceLanguage.AS) {
        builder.append(".");
      }
      appendArgumentTypeText(format, builder);
    }
    else {
      // For a nested function type the argument list is written before the function text, so the
      // type parameters lead the signature.
      final boolean isNestedFunctionType = myType instanceof JSFunctionTypeImpl;
      if (isNestedFunctionType) {
        appendArgumentTypeText(format, builder);
        myType.buildTypeText(format, builder);
      }
      else {
        myType.buildTypeText(format, builder);
        appendArgumentTypeText(format, builder);
      }
    }
  }

  @Override
  protected int hashCodeImpl() {
    // Combines the nested type with one hash of all arguments, matching
    // isEquivalentToWithSameClass, which compares both.
    final int arguments = JSTypeHashCodeUtil.getHashCode(getArguments());
    return Objects.hash(getType(), arguments);
  }

  /**
   * Writes the arguments comma-separated inside angle brackets; an empty list yields "<>".
   */
  private void appendArgumentTypeText(final @NotNull TypeTextFormat format, final @NotNull JSTypeTextBuilder builder) {
    builder.append("<");
    String prefix = "";
    for (JSType argument : myArguments) {
      builder.append(prefix);
      argument.buildTypeText(format, builder);
      prefix = ", ";
    }
    builder.append(">");
  }

  @Override
  public @Nullable JSClass resolveClass() {
    return myType.resolveClass();
  }

  /**
   * ECMAScript types give false, and generics are unwrapped recursively to their owner. A
   * resolvable type counts only when it has at least one declaration and every declaration is
   * TypeScript; any other type gives false.
   */
  private static boolean isResolvedTypeScript(@NotNull JSType type) {
    if (type.isEcma()) return false;
    if (type instanceof JSGenericTypeImpl) {
      final JSType nested = ((JSGenericTypeImpl)type).getType();
      return isResolvedTypeScript(nested);
    }
    if (type instanceof JSResolvableType) {
      final JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
      final Collection<? extends PsiElement> declarations = info.getDeclarations();
      return !declarations.isEmpty() && ContainerUtil.and(declarations, element -> DialectDetector.isTypeScript(element));
    }
    return false;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Without arguments the generic behaves as its owner, so the owner decides.
    if (myArguments.isEmpty()) {
      return myType.isDirectlyAssignableType(elementType, processingContext);
    }
    else if (isTypeScript() || isResolvedTypeScript(elementType)) {
      return isDirectAssignableTypeInTypeScript(elementType, processingContext);
    }
    else if (elementType instanceof JSGenericTypeImpl) {
      // In the JavaScript/ActionScript path the owners must be assignable first, and then the
      // arguments are compared pairwise.
      if (!myType.isDirectlyAssignableType(((JSGenericTypeImpl)elementType).myType, processingContext)) return false;

      final List<JSType> elementTypeArgs = ((JSGenericTypeImpl)elementType).getArguments();
      final ListIterator<JSType> iterator = elementTypeArgs.listIterator();
      boolean allArgumentsEquivalent = true;
      for (JSType argument : getArguments()) {
        // The pair check fails once the element runs out of arguments. With two arguments here and
        // three there, the extra one leaves the iterator with a next element, and the final check
        // rejects it.
        allArgumentsEquivalent &= iterator.hasNext() && jsOrASGenericsCompatible(argument, iterator.next(), processingContext);
      }

      return allArgumentsEquivalent && !iterator.hasNext();
    }
    else if (isGenericActionScriptVectorType(this) && !(elementType instanceof JSNullType) &&
             !(elementType instanceof JSAnyType)) {
      return false;
    }
    else if (elementType instanceof JSArrayType && !((JSArrayType)elementType).isPrimitive()) {
      // A non-primitive array is retried in its generic form, so Array<T> comparisons reach the
      // generic branch.
      return isDirectlyAssignableType(((JSArrayType)elementType).asGenericType(), processingContext);
    }

    return myType.isDirectlyAssignableType(elementType, processingContext);
  }

  /**
   * A null context is replaced so the helpers below can share one. Tuples are retried as arrays,
   * and arrays fall through in generic form. A union is assignable only if every member is, which
   * makes an empty union pass.
   */
  private boolean isDirectAssignableTypeInTypeScript(@NotNull JSType elementType, @Nullable ProcessingContext processingContext) {
    if (processingContext == null) processingContext = new ProcessingContext();

    if (elementType instanceof JSTupleType) {
      return isDirectlyAssignableType(((JSTupleType)elementType).toArrayType(true), processingContext);
    }

    if (elementType instanceof JSArrayType) {
      elementType = ((JSArrayType)elementType).asGenericType();
    }
    else if (elementType instanceof JSUnionType) {
      boolean isAssignable = true;
      for (JSType type : ((JSUnionType)elementType).getTypes()) {
        if (!isDirectlyAssignableType(type, processingContext)) {
          isAssignable = false;
          break;
        }
      }
      return isAssignable;
    }
    else if (elementType instanceof JSRecordType) {
      // A record is compared against this type's expansion, or its record form when expansion
      // changes nothing; the identity check avoids recursing into the same call.
      final JSType resolved = substituteOrRecordType(processingContext);
      if (this != resolved) {
        return resolved.isDirectlyAssignableType(elementType, processingContext);
      }
    }

    if (elementType instanceof JSGenericTypeImpl || elementType instanceof JSNamedType) {
      final JSTypeCastUtil.AssignableResult type = JSTypeCastUtil.isDirectlyAssignableInClassHierarchy(this, elementType, processingContext);
      // The class hierarchy answer is used only when it is strict; otherwise the later checks
      // still run.
      if (type.isStrict()) return type.isAssignable();
    }

    if (elementType instanceof JSIntersectionType) {
      if (isDirectlyAssignableForIntersection(elementType, processingContext)) return true;
    }

    final JSType resolved = substituteOrRecordType(processingContext);
    if (resolved != this) {
      // The owner ids of both sides, with aliases and generics unwrapped, are passed with the
      // check to run against the expansion.
      final JSType rTypeNested = getGenericOwnerIdOrSelfId(elementType);
      final JSType lTypeNested = getType();
      return JSRecursiveTypeUtil.computeGenericRecursiveTypes(
        lTypeNested,
        rTypeNested,
        elementType,
        processingContext,
        resolved::isDirectlyAssignableType
      );
    }
    else {
      return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    }
  }

  private boolean isDirectlyAssignableForIntersection(@NotNull JSType type, @NotNull ProcessingContext context) {
    // Returns false for anything that is not an intersection; the helper runs the loop under a
    // fresh context and joins the generics it infers.
    if (!(type instanceof JSIntersectionType)) {
      return false;
    }
    // While generics are being inferred, every member of the intersection is visited so each can
    // contribute inferred arguments; otherwise the loop stops at the first member that matches.
    boolean forGenerics = JSGenericTypesEvaluator.isGenericProcessingInProgress(context);
    return JSTypeCastUtil.executeJoinInferredGenerics(
      (newContext) -> {
        boolean isAssignable = false;
        for (JSType jsType : ((JSIntersectionType)type).getTypes()) {
          isAssignable |= isDirectlyAssignableType(jsType, newContext);
          if (isAssignable && !forGenerics) return true;
        }

        return isAssignable;
      },
      context,
      getSource(),
      true
    );
  }

  /**
   * Unwraps an alias first and then a generic. An alias of Foo<string> yields Foo, and a
   * non-generic type is returned as is.
   */
  public static @NotNull JSType getGenericOwnerIdOrSelfId(@NotNull JSType elementType) {
    if (elementType instanceof JSAliasTypeImpl) {
      elementType = ((JSAliasTypeImpl)elementType).getAlias();
    }
    return elementType instanceof JSGenericTypeImpl ? ((JSGenericTypeImpl)elementType).getType() : elementType;
  }

  private @NotNull JSType substituteOrRecordType(@NotNull ProcessingContext processingContext) {
    // Expansion is forced even during assignability checks, which substituteImpl would otherwise
    // skip for TypeScript.
    JSType resolved = forceExpand(createSubstitutionContextForAssignability(processingContext));

    // When nothing expands, the record form is used, which per asRecordTypeNoCache is the owner's
    // record with the arguments not applied.
    resolved = resolved == this ? resolved.asRecordType() : resolved;

    return resolved;
  }

  @Override
  protected @NotNull JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A strict base result wins; otherwise the owner's answer is made strict, so this level always
    // gives a final verdict.
    final JSTypeCastUtil.AssignableResult result = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (result.isStrict()) return result;

    return JSTypeCastUtil.toStrictAssignable(myType.isDirectlyAssignableType(elementType, processingContext));
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // The cast is unchecked, so callers must pass another JSGenericTypeImpl. Owners and argument
    // lists must both be equivalent.
    if (!myType.isEquivalentTo(((JSGenericTypeImpl)type).myType, processingContext, allowResolve)) return false;

    return JSTypeCastUtil.areListsEquivalent(myArguments, ((JSGenericTypeImpl)type).myArguments, processingContext, allowResolve);
  }

  private boolean jsOrASGenericsCompatible(@NotNull JSType type1, @NotNull JSType type2, @Nullable ProcessingContext processingContext) {
    // Equivalence always suffices. ECMAScript sources accept nothing more, Array owners accept
    // only assignment from the other argument into this one, and other owners accept assignment in
    // either direction.
    if (type1.isEquivalentTo(type2, processingContext)) return true;

    if (isEcma()) {
      return false;
    }
    else if ("Array".equals(JSTypeUtils.getQualifiedNameMatchingType(myType, false))) {
      return type1.isDirectlyAssignableType(type2, processingContext);
    }

    return type1.isDirectlyAssignableType(type2, processingContext)
           || type2.isDirectlyAssignableType(type1, processingContext);
  }

  public static boolean isGenericActionScriptVectorType(@Nullable JSType type) {
    if (type == null) {
      return false;
    }
    // Matches only an ECMAScript-sourced generic whose owner is named Vector and that has exactly
    // one argument.
    if (type instanceof JSGenericTypeImpl genericType && type.getSource().isEcma()) {
      return JSNamedType.isNamedTypeWithName(genericType.myType, "Vector") && genericType.getArguments().size() == 1;
    }
    return false;
  }

  public @NotNull JSType getType() {
    return myType;
  }

  public @NotNull List<JSType> getArguments() {
    return myArguments;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform, @NotNull JSTypeSource newSource) {
    final JSType oldType = getType();
    // The owner and each argument are transformed; this instance is returned unless some result
    // differs by identity.
    final JSType newType = JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);

    final List<JSType> oldArgs = getArguments();
    final List<JSType> newArgs = ContainerUtil.map(oldArgs, t -> JSTypeUtils.transformTypeHierarchySafe(t, childTransform));

    if (newType != oldType || !ContainerUtil.equalsIdentity(oldArgs, newArgs)) {
      // When the transformed owner is itself a generic, its owner and arguments are used, and this
      // type's transformed arguments are discarded.
      if (newType instanceof JSGenericTypeImpl) {
        final JSGenericTypeImpl newGenericType = (JSGenericTypeImpl)newType;
        return new JSGenericTypeImpl(newSource, newGenericType.getType(), newGenericType.getArguments());
      }
      else {
        return new JSGenericTypeImpl(newSource, newType, newArgs);
      }
    }
    else {
      return this;
    }
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The stored arguments were already normalized, so the constructor keeps them as they are.
    return new JSGenericTypeImpl(source, getType(), getArguments());
  }

  public @NotNull JSType forceExpand(@NotNull JSTypeSubstitutionContext context) {
    // The flag makes substituteImpl expand even inside an assignability check. The finally block
    // clears it so it never outlives this call on a shared context, and a null substitution falls
    // back to this.
    context.putUserData(IS_FORCED_SUBSTITUTION, true);
    try {
      return ObjectUtils.notNull(substitute(context), this);
    }
    finally {
      context.putUserData(IS_FORCED_SUBSTITUTION, null);
    }
  }

  @Override
  public @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    final JSType type = getType();
    // With no arguments the generic reduces to its owner.
    if (myArguments.isEmpty()) return type;

    if (type instanceof TypeScriptGenericThisTypeImpl) {
      final JSType owner = ((TypeScriptGenericThisTypeImpl)type).getOwnerType();
      if (owner != null) {
        // A generic this type is rebuilt around its owner with the same arguments before
        // substituting.
        return new JSGenericTypeImpl(getSource(), owner, getArguments()).substitute(context);
      }
    }

    // In JavaScript an Object with two arguments is rewritten to Record, so Object<string, number>
    // becomes Record<string, number>.
    if (isJavaScript() && myArguments.size() == 2 && JSNamedType.isNamedTypeWithName(type, "Object")) {
      final JSType recordType = JSNamedTypeFactory.createType("Record", type.getSource(), JSContext.INSTANCE);
      return new JSGenericTypeImpl(getSource(), recordType, getArguments());
    }

    final PsiElement sourceElement = getSourceElement();
    if (sourceElement instanceof JSDocComment && (!(type instanceof JSTypeImpl) ||
                                                  (((JSTypeImpl)type).resolveType().getAliasedType() == null &&
                                                   ((JSTypeImpl)type).getJSTypedef() == null))) {
      // JSDoc generics stay unexpanded unless they refer to an alias or a typedef
      return this;
    }

    final boolean forceExpand = (context.getUserData(IS_FORCED_SUBSTITUTION) == Boolean.TRUE);
    // Unforced TypeScript substitution during assignability keeps the generic unexpanded; the
    // assignability code expands it through forceExpand when needed.
    if (!forceExpand && isTypeScript() && context.getUserData(IS_CHECKING_ASSIGNABILITY) == Boolean.TRUE) {
      return this;
    }
    // The flag is cleared before expanding, so the nested substitutions of the owner and the
    // arguments are not forced.
    context.putUserData(IS_FORCED_SUBSTITUTION, null);
    return expandForGenericType(context, this);
  }

  /**
   * The record of the nested type, its members as declared (the arguments are not put in); not built from this type's call
   * signatures, which an unexpanded generic takes from this record.
   */
  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    return myType.asRecordType();
  }

  @Override
  protected @NotNull Stream<JSType> getFunctionTypesImpl(@NotNull ProcessingContext processingContext, boolean newCallSignatures) {
    // Function types come from the expansion, or from the record when nothing expands; the stream
    // is materialized into a list before it is returned.
    JSType substitute = substitute();

    if (substitute == this) substitute = substitute.asRecordType();

    // Only a non-record expansion falls to mapping the owner's own function types.
    if (!(substitute instanceof JSNotARecordType)) {
      return substitute.getFunctionTypes(processingContext, newCallSignatures).toList().stream();
    }

    final JSType innerType = getType();
    return innerType.getFunctionTypes(processingContext, newCallSignatures).map(functionType -> {
      // Strict non-TypeScript sources with a file scope first try to apply the arguments as
      // JavaScript generics, and a changed result is used.
      if (isSourceStrict() && !isTypeScript()) {
        final PsiFile scope = getScope();
        final JSType resultType = scope != null ? JSTypeUtils.applyJSGenericsForType(getArguments(), innerType, scope, functionType) : functionType;

        if (resultType != functionType) {
          return resultType;
        }
      }

      PsiElement sourceElement = functionType.getSource().getSourceElement();
      if (functionType instanceof JSFunctionTypeImpl) {
        if (sourceElement instanceof TypeScriptFunction) {
          final TypeScriptTypeParameter[] tsSignatureTypeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(sourceElement);
          // A TypeScript function that declares type parameters gets this type's arguments bound
          // to them by position.
          if (tsSignatureTypeParameters.length > 0) {
            final JSTypeSubstitutor arguments =
              TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(tsSignatureTypeParameters, getArguments());
            return JSTypeUtils.applyGenericArguments(functionType, arguments);
          }
        }

        return functionType;
      }
      else {
        // Entries that are not plain function types are wrapped with these arguments so they stay
        // generic.
        return new JSGenericTypeImpl(getSource(), functionType, getArguments());
      }
    });
  }

  /**
   * Substitutes each argument in the context, using any when that yields null, then substitutes
   * the owner with those arguments as generics.
   */
  private static @Nullable JSType expandForGenericType(@NotNull JSTypeSubstitutionContext context,
                                                       @NotNull JSGenericTypeImpl originalType) {
    final JSType nestedType = originalType.getType();
    final List<JSType> originalArguments = originalType.getArguments();
    final List<JSType> arguments = ContainerUtil.map(originalArguments, (argument) -> {
      final JSType result = context.substituteNested(argument);
      return result != null ? result : JSAnyType.get(argument.getSource());
    });

    final JSType expanded = nestedType.substitute(context.withGenerics(arguments));
    // If the owner is unchanged by identity, the original generic is returned and the substituted
    // arguments are discarded.
    if (expanded == nestedType) return originalType;

    if (expanded instanceof JSAliasTypeImpl) {
      final JSType alias = ((JSAliasTypeImpl)expanded).getAlias();
      if (alias instanceof JSGenericTypeImpl) {
        final JSGenericTypeImpl aliasGenericType = (JSGenericTypeImpl)alias;
        // When the expansion is an alias of this very generic, with the same owner instance and
        // identical arguments, it is rebuilt around originalType. The alias's original type and
        // source are kept.
        if (aliasGenericType.getType() == nestedType && 
            ContainerUtil.equalsIdentity(aliasGenericType.getArguments(), originalArguments)) {
          return new JSAliasTypeImpl(originalType, ((JSAliasTypeImpl)expanded).getOriginalType(), expanded.getSource());
        }
      }
    }
    return expanded;
  }
}
