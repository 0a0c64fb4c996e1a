package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSAliasTypeImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.stubs.JSGenericsIndex;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeWithWidening;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Helpers over types: unwrapping wrappers, looking into nested types, applying generic arguments.
 */
public final class JSTypeUtils {
  private static final Set<String> ITERABLE_COLLECTION_NAMES = Set.of("Array", "ReadonlyArray", "Iterable", "IterableIterator", "Set",
                                                                      "ReadonlySet", "Map", "ReadonlyMap", "Generator");

  private JSTypeUtils() {
  }

  /**
   * The type without its alias and decoration wrappers, which only change how it is written.
   */
  @Contract("!null -> !null")
  public static @Nullable JSType unwrapType(@Nullable JSType type) {
    JSType current = type;
    while (true) {
      if (current instanceof JSAliasTypeImpl) {
        current = ((JSAliasTypeImpl)current).getAlias();
      }
      else if (current instanceof JSDecoratedType) {
        current = ((JSDecoratedType)current).getOriginalType();
      }
      else {
        return current;
      }
    }
  }

  /**
   * The type without its JSDoc nullability decorations.
   */
  @Contract("!null -> !null")
  public static @Nullable JSType unwrapDecorations(@Nullable JSType type) {
    return type instanceof JSDecoratedType ? ((JSDecoratedType)type).getOriginalType() : type;
  }

  /**
   * The type that carries the value: wrappers that change only the text are taken off.
   */
  @Contract("!null -> !null")
  public static @Nullable JSType getValuableType(@Nullable JSType type) {
    return unwrapType(type);
  }

  public static boolean isAnyType(@Nullable JSType type) {
    return unwrapType(type) instanceof JSAnyType;
  }

  /**
   * Whether a value of the type fits where the expected type is without JavaScript's implicit conversions: where a string,
   * number or boolean is expected, only a value of that kind (a literal of it, or any) fits; other expectations are left to
   * the assignability check.
   */
  public static boolean typeCanBeAssignedWithoutCoercion(@NotNull JSType expectedType, @NotNull JSType type) {
    JSType expected = unwrapType(expectedType);
    JSType actual = unwrapType(widenLiteralTypes(type));
    if (!(expected instanceof JSStringType || expected instanceof JSNumberType || expected instanceof JSBooleanType)) return true;
    return actual instanceof JSAnyType || actual != null && actual.getClass() == expected.getClass();
  }

  /**
   * The place in the file the user edits: completion works on a copy of the file, and types are looked up in the original;
   * the element of the original file at the place's offset (the place itself where it is in no copy).
   */
  public static @Nullable PsiElement getScopeInOriginalTree(@Nullable PsiElement place) {
    PsiFile file = place != null ? place.getContainingFile() : null;
    if (file == null || file.getOriginalFile() == file) return place;
    PsiElement element = file.getOriginalFile().findElementAt(place.getTextRange().getStartOffset());
    return element != null ? element : file.getOriginalFile();
  }

  public static boolean isNullOrUndefinedType(@Nullable JSType type) {
    JSType unwrapped = unwrapType(type);
    return unwrapped instanceof JSNullType || unwrapped instanceof JSUndefinedType;
  }

  /**
   * Whether the type is any, or not strict, or holds a nested type that is.
   */
  public static boolean hasAnyTypeOrNotStrictType(@NotNull JSType type) {
    return hasTypes(type, t -> t instanceof JSAnyType || !t.isSourceStrict());
  }

  /**
   * The type of a declaration: a function's or method's function type as declared, else the type written for it; null
   * where none is written.
   */
  public static @Nullable JSType getTypeOfElement(@Nullable PsiElement element) {
    if (element instanceof JSFunctionItem) return TypeScriptTypeParser.buildFunctionType((JSFunctionItem)element);
    return element instanceof JSTypeDeclarationOwner ? ((JSTypeDeclarationOwner)element).getJSType() : null;
  }

  @Contract("!null, _ -> !null")
  public static @Nullable JSType transformTypeHierarchySafe(@Nullable JSType type,
                                                           @NotNull Function<? super JSType, ? extends JSType> transformation) {
    return type == null ? null : type.transformTypeHierarchy(transformation);
  }

  @Contract("!null, _ -> !null")
  public static @Nullable JSType copyWithStrict(@Nullable JSType type, boolean strict) {
    return type == null ? null : type.copyWithStrict(strict);
  }

  /**
   * The type with the strictness of its own source and of every nested type's source set.
   */
  @Contract("!null, _ -> !null")
  public static @Nullable JSType copyWithStrictRecursive(@Nullable JSType type, boolean strict) {
    return JSTypeBaseImpl.replaceSourceRecursive(
      type, t -> t.getSource().isStrict() == strict ? t.getSource() : JSTypeSourceFactory.copyTypeSource(t.getSource(), strict), false);
  }

  /**
   * Whether the type or a type nested in it is an instance of the class.
   */
  public static boolean hasTypes(@Nullable JSType type, @NotNull Class<? extends JSType> typeClass) {
    return hasTypes(type, typeClass::isInstance);
  }

  /**
   * Whether the type or a type nested in it meets the condition.
   */
  public static boolean hasTypes(@Nullable JSType type, @NotNull Predicate<? super JSType> condition) {
    if (type == null) return false;
    boolean[] found = {false};
    type.accept(new JSRecursiveTypeVisitor() {
      @Override
      public void visitJSType(@NotNull JSType nested) {
        if (found[0]) return;
        if (condition.test(nested)) {
          found[0] = true;
          return;
        }
        super.visitJSType(nested);
      }
    });
    return found[0];
  }

  /**
   * Whether the type holds a type parameter.
   */
  public static boolean hasForeignGenericParameter(@Nullable JSType type) {
    return hasTypes(type, JSGenericParameterType.class);
  }

  public static boolean hasTypeArguments(@NotNull JSCallItem callItem) {
    return callItem.getTypeArguments().length > 0;
  }

  /**
   * Whether the type, written before a suffix such as {@code []} or after a prefix such as {@code ?}, needs parentheses:
   * unions, intersections and function types do.
   */
  public static boolean isNeedWrapTypeForSerialization(@Nullable JSType type) {
    return type instanceof JSUnionOrIntersectionType || type instanceof JSFunctionType;
  }

  /**
   * The qualified name of a named type; of a generic type, the name of its base type where {@code unwrapGeneric} is set; of
   * an array, {@code Array}. Null for other types.
   */
  public static @Nullable String getQualifiedNameMatchingType(@Nullable JSType type, boolean unwrapGeneric) {
    JSType unwrapped = unwrapType(type);
    if (unwrapGeneric && unwrapped instanceof JSGenericTypeImpl) {
      unwrapped = unwrapType(((JSGenericTypeImpl)unwrapped).getType());
    }
    if (unwrapped instanceof JSTypeImpl) return ((JSTypeImpl)unwrapped).getQualifiedName();
    if (unwrapped instanceof JSArrayType) return ((JSArrayType)unwrapped).isReadonly() ? "ReadonlyArray" : "Array";
    return null;
  }

  /**
   * The type arguments of a generic type (the element type of an array); null for other types.
   */
  public static @Nullable List<JSType> getGenericTypeArguments(@Nullable JSType type) {
    JSType unwrapped = unwrapType(type);
    if (unwrapped instanceof JSGenericTypeImpl) return ((JSGenericTypeImpl)unwrapped).getArguments();
    if (unwrapped instanceof JSArrayType) return List.of(((JSArrayType)unwrapped).getType());
    return null;
  }

  /**
   * Whether values of the type can be iterated as a collection: arrays, tuples and the iterable collections of the library.
   */
  public static boolean isIterableCollectionType(@NotNull JSType type) {
    JSType unwrapped = unwrapType(type);
    if (unwrapped instanceof JSArrayType || unwrapped instanceof JSTupleType) return true;
    String name = getQualifiedNameMatchingType(unwrapped, true);
    return name != null && ITERABLE_COLLECTION_NAMES.contains(name);
  }

  /**
   * The type with every type parameter that the substitutor maps replaced by its argument.
   */
  @Contract("!null, _ -> !null")
  public static @Nullable JSType applyGenericArguments(@Nullable JSType type, @Nullable JSTypeSubstitutor substitutor) {
    if (type == null || substitutor == null || substitutor.isEmpty() || !hasForeignGenericParameter(type)) return type;
    return type.transformTypeHierarchy(t -> {
      if (t instanceof JSGenericParameterType) {
        JSType argument = substitutor.get(((JSGenericParameterType)t).getGenericId());
        if (argument != null) return argument;
      }
      return t;
    });
  }

  /**
   * The type of a member of a JavaScript generic class ({@code Foo<string>}) with the class's type arguments put, by position,
   * for the generic parameters its JSDoc declares in the file ({@code @template T}); the type itself where the class
   * declares none.
   */
  public static @NotNull JSType applyJSGenericsForType(@NotNull List<JSType> arguments,
                                                       @NotNull JSType genericType,
                                                       @NotNull PsiFile scope,
                                                       @NotNull JSType type) {
    String qName = getQualifiedNameMatchingType(genericType, true);
    List<String> parameters = qName != null ? JSGenericsIndex.findGenericParameters(qName, scope) : null;
    if (parameters == null) return type;
    JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl();
    JSGenericTypesEvaluatorBase.addArgumentsToSubstitutor(parameters, arguments, substitutor);
    return applyGenericArguments(type, substitutor);
  }

  /**
   * Like {@link #applyGenericArguments(JSType, JSTypeSubstitutor)}; at a call site an argument that does not meet its
   * parameter's constraint is reported.
   */
  @Contract("!null, _, _, _ -> !null")
  public static @Nullable JSType applyGenericArguments(@Nullable JSType type,
                                                       @NotNull JSTypeSubstitutor substitutor,
                                                       boolean isCallSite,
                                                       @Nullable JSGenericTypesEvaluator.GenericErrorReporter reporter) {
    if (isCallSite && reporter != null && type != null) {
      type.accept(new JSRecursiveTypeVisitor() {
        @Override
        public void visitJSType(@NotNull JSType nested) {
          if (nested instanceof JSGenericParameterType) {
            JSType argument = substitutor.get(((JSGenericParameterType)nested).getGenericId());
            JSType constraint = ((JSGenericParameterType)nested).getConstraintType();
            if (argument != null && constraint != null && !constraint.isDirectlyAssignableType(argument, null)) {
              reporter.error("Type argument " + argument.getTypeText() + " does not satisfy the constraint " + constraint.getTypeText() +
                             " of " + ((JSGenericParameterType)nested).getGenericId().getName());
            }
          }
          super.visitJSType(nested);
        }
      });
    }
    return applyGenericArguments(type, substitutor);
  }

  /**
   * The condition that picks the type parameters held in the type; null where it holds none.
   */
  public static @Nullable Predicate<JSType> getGenericArgumentsConditionForSubstitution(@Nullable JSType type) {
    Set<JSTypeGenericId> ids = new HashSet<>();
    if (type != null) {
      type.accept(new JSRecursiveTypeVisitor() {
        @Override
        public void visitJSType(@NotNull JSType nested) {
          if (nested instanceof JSGenericParameterType) ids.add(((JSGenericParameterType)nested).getGenericId());
          super.visitJSType(nested);
        }
      });
    }
    if (ids.isEmpty()) return null;
    return t -> t instanceof JSGenericParameterType && ids.contains(((JSGenericParameterType)t).getGenericId());
  }

  /**
   * Whether the type holds a literal type or a primitive type.
   */
  public static boolean containsLiteralOrEnumOrPrimitiveTypes(@Nullable JSType type) {
    return hasTypes(type, t -> t instanceof JSPrimitiveLiteralType || t instanceof JSPrimitiveType);
  }

  /**
   * The type with each literal type that may widen replaced by its primitive type ({@code "a"} by string).
   */
  @Contract("!null -> !null")
  public static @Nullable JSType widenLiteralTypes(@Nullable JSType type) {
    if (type == null || !hasTypes(type, t -> t instanceof JSTypeWithWidening && ((JSTypeWithWidening)t).allowWidening())) return type;
    return type.transformTypeHierarchy(t -> t instanceof JSPrimitiveLiteralType && t instanceof JSTypeWithWidening &&
                                            ((JSTypeWithWidening)t).allowWidening()
                                            ? ((JSPrimitiveLiteralType<?>)t).asPrimitiveType()
                                            : t);
  }

  /**
   * Hands the substituted type to the processor and, where the processor asks for it by returning true, each member of a
   * union or intersection likewise.
   */
  public static void processExpandedType(@NotNull Predicate<? super JSType> processor, @Nullable JSType type) {
    if (type == null) return;
    JSType expanded = type.substitute();
    if (processor.test(expanded) && expanded instanceof JSUnionOrIntersectionType) {
      for (JSType member : ((JSUnionOrIntersectionType)expanded).getTypes()) {
        processExpandedType(processor, member);
      }
    }
  }

  /**
   * The mapping applied to the type, or to each member of a union or intersection, rebuilt where a member changed.
   */
  public static @NotNull JSType applyCompositeMapping(@NotNull JSType type, @NotNull java.util.function.Function<JSType, JSType> mapping) {
    if (!(type instanceof JSUnionOrIntersectionType)) return mapping.apply(type);
    List<JSType> members = ((JSUnionOrIntersectionType)type).getTypes();
    List<JSType> mapped = ContainerUtil.map(members, mapping::apply);
    if (ContainerUtil.equalsIdentity(mapped, members)) return type;
    return type instanceof JSIntersectionType
           ? JSCompositeTypeFactory.createIntersectionType(mapped, type.getSource())
           : JSCompositeTypeFactory.createUnionType(type.getSource(), mapped);
  }

  /**
   * The form a type takes for a substitutor before it is looked into: a type parameter the substitutor maps becomes its
   * argument, an alias the aliased type; other types stay.
   */
  public static @NotNull JSType expandForTypeSubstitutor(@NotNull JSType type, @NotNull JSTypeSubstitutor substitutor) {
    if (type instanceof JSGenericParameterType) {
      JSType argument = substitutor.get(((JSGenericParameterType)type).getGenericId());
      return argument != null ? argument : type;
    }
    if (type instanceof JSAliasTypeImpl) return ((JSAliasTypeImpl)type).getAlias();
    return type;
  }

  /**
   * The type without its null and undefined members, when it is a union.
   */
  public static @Nullable JSType removeNullableComponents(@Nullable JSType type) {
    return type instanceof JSUnionType ? removeNullableComponents((JSUnionType)type) : type;
  }

  /**
   * The union without its null and undefined members.
   */
  public static @NotNull JSType removeNullableComponents(@NotNull JSUnionType type) {
    List<JSType> types = ContainerUtil.filter(type.getTypes(), t -> !isNullOrUndefinedType(t));
    if (types.size() == type.getTypes().size()) return type;
    return JSCompositeTypeFactory.createUnionType(type.getSource(), types);
  }

  /**
   * The members of a union or intersection that can supply call signatures: null, undefined and never have none.
   */
  public static @NotNull Stream<JSType> collectValidConstituents(@NotNull JSUnionOrIntersectionType type, boolean strict) {
    return type.getTypes().stream().filter(t -> !isNullOrUndefinedType(t) && !(unwrapType(t) instanceof TypeScriptNeverType));
  }

  /**
   * The call signatures of an intersection: each distinct signature of the members, in order, as overloads.
   */
  public static @NotNull Stream<JSType> mergeWithMixins(@NotNull List<JSType> functionTypes) {
    List<JSType> result = new ArrayList<>();
    for (JSType type : functionTypes) {
      if (!ContainerUtil.exists(result, t -> t.isEquivalentTo(type, null, false))) {
        result.add(type);
      }
    }
    return result.stream();
  }

  /**
   * The call signatures of a union, given the signatures of each member: a union can be called only with signatures all its
   * members share, so the result is the first member's signatures when every member has the same ones, else null.
   */
  public static @Nullable Stream<JSType> getMergedUnionSignatureType(@NotNull List<List<JSType>> signaturesOfMembers) {
    if (signaturesOfMembers.isEmpty()) return null;
    List<JSType> first = signaturesOfMembers.get(0);
    for (List<JSType> signatures : signaturesOfMembers) {
      if (signatures.size() != first.size()) return null;
      for (int i = 0; i < signatures.size(); i++) {
        if (!signatures.get(i).isEquivalentTo(first.get(i), null, false)) return null;
      }
    }
    return first.stream();
  }

  /**
   * The context of a name whose qualifier has one context and whose own use has another: the instance side wins, an unknown
   * context adds nothing.
   */
  public static @NotNull JSContext combineJSContexts(@NotNull JSContext first, @NotNull JSContext second) {
    if (first == JSContext.UNKNOWN) return second;
    if (second == JSContext.UNKNOWN) return first;
    return first == JSContext.INSTANCE || second == JSContext.INSTANCE ? JSContext.INSTANCE : JSContext.STATIC;
  }

  /**
   * The type as a stub string, read back with {@link JSTypeSerializer#TYPE_SERIALIZER}.
   */
  /**
   * Whether the type is a string, a string literal or a union of those; with {@code allowNullOrUndefined}, null and
   * undefined members of the union are allowed too.
   */
  public static boolean isStringOrStringUnion(@Nullable JSType type, boolean allowNullOrUndefined) {
    if (type instanceof JSStringType || type instanceof com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl) return true;
    if (!(type instanceof JSUnionType)) return false;
    boolean hasString = false;
    for (JSType member : ((JSUnionType)type).getTypes()) {
      if (allowNullOrUndefined && (member instanceof com.intellij.lang.javascript.psi.types.primitives.JSNullType ||
                                   member instanceof com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType)) {
        continue;
      }
      if (!isStringOrStringUnion(member, false)) return false;
      hasString = true;
    }
    return hasString;
  }

  public static @NotNull String serializeType(@NotNull JSType type) {
    StringBuilder builder = new StringBuilder();
    JSTypeSerializer.TYPE_SERIALIZER.write(type, builder);
    return builder.toString();
  }

  /**
   * The name of the TypeScript library interface that holds the members every function has: CallableFunction where the
   * file's functions are checked with strictBindCallApply (typed bind, call and apply), else Function.
   */
  public static @NotNull String getFunctionTypeName(@Nullable PsiFile file, boolean strictBindCallApply) {
    return strictBindCallApply ? "CallableFunction" : "Function";
  }

  /**
   * What cached type results depend on: any change of PSI.
   */
  public static @NotNull Object getTypeInvalidationDependency() {
    return PsiModificationTracker.MODIFICATION_COUNT;
  }
}
