package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Assignability helpers of the type layer.
 */
public final class JSTypeCastUtil {
  /**
   * The record view of a type that has no members: an empty record.
   */
  public static final JSRecordType NO_RECORD_TYPE = new NotARecordType();

  private JSTypeCastUtil() {
  }

  /**
   * Whether a value of the type can be assigned to any type: any, never, and (unless null checks are strict) null and
   * undefined; in JavaScript also unknown.
   *
   * @param isJavaScript whether both sides are JavaScript types, which are compared leniently
   * @param place        the place of the check, where there is one
   */
  public static boolean isAlwaysAssignableType(@NotNull JSType type,
                                               boolean isJavaScript,
                                               @Nullable ProcessingContext processingContext,
                                               @Nullable PsiElement place) {
    JSType unwrapped = JSTypeUtils.unwrapType(type);
    if (unwrapped instanceof JSAnyType || unwrapped instanceof TypeScriptNeverType) return true;
    if (isJavaScript && unwrapped instanceof JSUnknownType) return true;
    if (JSTypeUtils.isNullOrUndefinedType(unwrapped)) {
      return isJavaScript || processingContext == null || !strictNullChecks(processingContext);
    }
    return false;
  }

  /**
   * Whether the union or intersection is a TypeScript one from a strict source, whose members are compared by the
   * TypeScript rules.
   */
  public static boolean isStrictTypeScriptUnionType(@NotNull JSUnionOrIntersectionType type) {
    return type.isTypeScript() && type.isSourceStrict();
  }

  /**
   * Assignability of two types after their own checks gave no answer. A union is assignable when each member is, an
   * intersection when one member is; named types of the same name are; otherwise TypeScript types are compared by their
   * members: every property the target requires must be there with an assignable type.
   */
  public static @NotNull AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType target,
                                                                         @NotNull JSType type,
                                                                         @NotNull ProcessingContext processingContext) {
    if (type instanceof JSUnionType) {
      for (JSType member : ((JSUnionType)type).getTypes()) {
        if (!target.isDirectlyAssignableType(member, processingContext)) return AssignableResult.STRICT_NOT_ASSIGNABLE;
      }
      return AssignableResult.STRICT_ASSIGNABLE;
    }
    if (type instanceof JSIntersectionType) {
      for (JSType member : ((JSIntersectionType)type).getTypes()) {
        if (target.isDirectlyAssignableType(member, processingContext)) return AssignableResult.STRICT_ASSIGNABLE;
      }
    }
    String targetName = JSTypeUtils.getQualifiedNameMatchingType(target, false);
    if (targetName != null && targetName.equals(JSTypeUtils.getQualifiedNameMatchingType(type, false))) {
      return AssignableResult.STRICT_ASSIGNABLE;
    }
    // Primitive values of different kinds (number, string) never fit each other, whatever members their library types have;
    // a literal (5) is of its primitive's kind, and fits its primitive's type in JavaScript too.
    JSType typeKind = type instanceof JSPrimitiveLiteralType ? ((JSPrimitiveLiteralType<?>)type).asPrimitiveType() : type;
    if (isPrimitiveValueType(target) && isPrimitiveValueType(typeKind) && target.getClass() != typeKind.getClass()) {
      return AssignableResult.STRICT_NOT_ASSIGNABLE;
    }
    if (!target.isTypeScript()) {
      return toStrictAssignable(typeKind != type && target.getClass() == typeKind.getClass());
    }
    return toStrictAssignable(areMembersAssignable(target.asRecordType(), type.asRecordType(), processingContext));
  }

  private static boolean isPrimitiveValueType(@NotNull JSType type) {
    return type instanceof JSNumberType || type instanceof JSStringType || type instanceof JSBooleanType ||
           type instanceof JSBigIntType || type instanceof JSSymbolType;
  }

  private static boolean areMembersAssignable(@NotNull JSRecordType target,
                                              @NotNull JSRecordType type,
                                              @NotNull ProcessingContext processingContext) {
    if (!target.hasProperties() && target.getCallSignatures().isEmpty() && target.getIndexSignatures().isEmpty()) return true;
    for (String name : target.getPropertyNames()) {
      JSRecordType.PropertySignature targetProperty = target.findPropertySignature(name);
      JSRecordType.PropertySignature property = type.findPropertySignature(name);
      if (targetProperty == null) continue;
      if (property == null) {
        if (targetProperty.isOptional()) continue;
        return false;
      }
      JSType targetPropertyType = targetProperty.getJSType();
      if (targetPropertyType != null && !targetPropertyType.isDirectlyAssignableType(property.getJSType(), processingContext)) {
        return false;
      }
    }
    // a private name (#x) belongs to its declaration: only a type that has that same declaration has it
    for (JSRecordType.PropertySignature targetProperty : target.getProperties()) {
      if (targetProperty.isPrivateName() &&
          !ContainerUtil.exists(type.getProperties(), property -> property.isPrivateName() &&
                                                                  property.getMemberName().equals(targetProperty.getMemberName()) &&
                                                                  Objects.equals(property.getMemberSource().getSingleElement(),
                                                                                 targetProperty.getMemberSource().getSingleElement()))) {
        return false;
      }
    }
    for (JSRecordType.CallSignature signature : target.getCallSignatures()) {
      boolean found = false;
      for (JSRecordType.CallSignature other : type.getCallSignatures()) {
        if (signature.hasNew() == other.hasNew() &&
            signature.getFunctionType().isDirectlyAssignableType(other.getFunctionType(), processingContext)) {
          found = true;
          break;
        }
      }
      if (!found) return false;
    }
    return true;
  }

  /**
   * Assignability of two generic types along the class hierarchy: of the same base type, each argument of the target must
   * take the type's argument. A strict result is final; other base types give a non-strict no, leaving the decision to the
   * structural check.
   */
  public static @NotNull AssignableResult isDirectlyAssignableInClassHierarchy(@NotNull JSType target,
                                                                               @NotNull JSType type,
                                                                               @NotNull ProcessingContext processingContext) {
    String targetName = JSTypeUtils.getQualifiedNameMatchingType(target, true);
    if (targetName == null || !targetName.equals(JSTypeUtils.getQualifiedNameMatchingType(type, true))) {
      return AssignableResult.NOT_STRICT_NOT_ASSIGNABLE;
    }
    List<JSType> targetArguments = JSTypeUtils.getGenericTypeArguments(target);
    List<JSType> arguments = JSTypeUtils.getGenericTypeArguments(type);
    if (targetArguments == null || arguments == null || targetArguments.size() != arguments.size()) {
      return AssignableResult.NOT_STRICT_NOT_ASSIGNABLE;
    }
    for (int i = 0; i < targetArguments.size(); i++) {
      if (!targetArguments.get(i).isDirectlyAssignableType(arguments.get(i), processingContext)) {
        return AssignableResult.STRICT_NOT_ASSIGNABLE;
      }
    }
    return AssignableResult.STRICT_ASSIGNABLE;
  }

  /**
   * The TypeScript excess-property check of a fresh object literal: every property the literal writes must be known to the
   * target, unless the target takes any property (it has index signatures or no members at all).
   */
  public static boolean compareByExcessProperties(@NotNull JSType target,
                                                  @NotNull JSFreshObjectLiteralType freshType,
                                                  @NotNull ProcessingContext processingContext) {
    JSRecordType targetRecord = target.asRecordType();
    if (!targetRecord.getIndexSignatures().isEmpty() || !targetRecord.hasProperties()) return true;
    for (String name : freshType.getPropertyNames()) {
      if (targetRecord.findPropertySignature(name) == null) return false;
    }
    return true;
  }

  /**
   * Runs the check with a copy of the context's generic mappings and keeps what it inferred only when it succeeds (or,
   * with {@code joinAlways}, in any case), so a failed trial leaves no candidates behind.
   */
  public static boolean executeJoinInferredGenerics(@NotNull Predicate<ProcessingContext> check,
                                                    @NotNull ProcessingContext processingContext,
                                                    @NotNull JSTypeSource source,
                                                    boolean joinAlways) {
    JSGenericMappings mappings = processingContext.get(JSGenericTypesEvaluator.ourGenericArgumentsMapKey);
    if (mappings == null) return check.test(processingContext);
    JSGenericMappings localMappings = mappings.copy();
    processingContext.put(JSGenericTypesEvaluator.ourGenericArgumentsMapKey, localMappings);
    boolean result;
    try {
      result = check.test(processingContext);
    }
    finally {
      processingContext.put(JSGenericTypesEvaluator.ourGenericArgumentsMapKey, mappings);
    }
    if (result || joinAlways) mappings.putAll(localMappings);
    return result;
  }

  public static @NotNull AssignableResult toStrictAssignable(boolean assignable) {
    return assignable ? AssignableResult.STRICT_ASSIGNABLE : AssignableResult.STRICT_NOT_ASSIGNABLE;
  }

  /**
   * Whether two lists hold equivalent types at the same positions.
   */
  public static boolean areListsEquivalent(@NotNull List<? extends JSType> types,
                                           @NotNull List<? extends JSType> otherTypes,
                                           @Nullable ProcessingContext processingContext,
                                           boolean allowResolve) {
    if (types.size() != otherTypes.size()) return false;
    for (int i = 0; i < types.size(); i++) {
      if (!types.get(i).isEquivalentTo(otherTypes.get(i), processingContext, allowResolve)) return false;
    }
    return true;
  }

  public static boolean strictNullChecks(@NotNull ProcessingContext processingContext) {
    return Boolean.TRUE.equals(processingContext.get(JSTypeComparingContextService.NULL_CHECKS));
  }

  /**
   * Result of an assignability check. A strict result is final; a non-strict one leaves the decision to further checks.
   * NO_CACHE is non-strict and tells a comparing cache not to store the result.
   */
  public enum AssignableResult {
    STRICT_ASSIGNABLE(true, true),
    STRICT_NOT_ASSIGNABLE(true, false),
    NOT_STRICT_ASSIGNABLE(false, true),
    NOT_STRICT_NOT_ASSIGNABLE(false, false),
    NO_CACHE(false, false);

    private final boolean myStrict;
    private final boolean myAssignable;

    AssignableResult(boolean strict, boolean assignable) {
      myStrict = strict;
      myAssignable = assignable;
    }

    public boolean isStrict() {
      return myStrict;
    }

    public boolean isAssignable() {
      return myAssignable;
    }
  }

  private static final class NotARecordType extends JSRecordTypeImpl implements JSNotARecordType {
    private NotARecordType() {
      super(JSTypeSource.EMPTY, Collections.emptyList());
    }

    @Override
    protected @NotNull JSRecordTypeImpl createInstance(@NotNull JSTypeSource source,
                                                       @NotNull List<TypeMember> newMembers,
                                                       boolean membersChanged,
                                                       boolean strictnessOnly) {
      return this;
    }
  }
}
