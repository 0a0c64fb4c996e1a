package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Relations between TypeScript types used when narrowing and comparing them: expanding unions and intersections into their
 * substituted members, and derivation of one type from another.
 */
public final class TypeScriptTypeRelations {
  private TypeScriptTypeRelations() {
  }

  /**
   * The type in the form it is compared in: a union or intersection with its repeated members dropped and its trivial cases
   * (a single member, any, never) reduced.
   */
  @Contract("!null -> !null")
  public static @Nullable JSType getCanonicalTypeForExoticLiterals(@Nullable JSType type) {
    return JSCompositeTypeFactory.optimizeTypeIfComposite(type);
  }

  /**
   * The union or intersection with each member substituted in the context, rebuilt and simplified; null where a member
   * cannot be substituted.
   */
  public static @Nullable JSType expandUnionOrIntersectionType(@NotNull JSUnionOrIntersectionType type,
                                                               @NotNull JSTypeSubstitutionContext context) {
    List<JSType> members = new ArrayList<>();
    boolean changed = false;
    for (JSType member : type.getTypes()) {
      JSType substituted = member.substitute(context);
      if (substituted == null) return null;
      changed |= substituted != member;
      members.add(substituted);
    }
    JSType result = !changed ? type
                             : type instanceof JSIntersectionType
                               ? JSCompositeTypeFactory.createIntersectionType(members, type.getSource())
                               : JSCompositeTypeFactory.createUnionType(type.getSource(), members);
    return JSCompositeTypeFactory.optimizeTypeIfComposite(result, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_SUBSTITUTE);
  }

  /**
   * The type substituted, and where it is a union or intersection, each of its members likewise, simplified.
   */
  @Contract("!null -> !null")
  public static @Nullable JSType expandAndOptimizeTypeRecursive(@Nullable JSType type) {
    if (type == null) return null;
    JSType substituted = JSCompositeTypeFactory.optimizeTypeIfComposite(type.substitute(),
                                                                        JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_SUBSTITUTE);
    if (!(substituted instanceof JSUnionOrIntersectionType)) return substituted;
    JSUnionOrIntersectionType composite = (JSUnionOrIntersectionType)substituted;
    List<JSType> members = new ArrayList<>();
    boolean changed = false;
    for (JSType member : composite.getTypes()) {
      JSType expanded = expandAndOptimizeTypeRecursive(member);
      changed |= expanded != member;
      members.add(expanded);
    }
    if (!changed) return substituted;
    JSType rebuilt = composite instanceof JSIntersectionType
                     ? JSCompositeTypeFactory.createIntersectionType(members, composite.getSource())
                     : JSCompositeTypeFactory.createUnionType(composite.getSource(), members);
    return JSCompositeTypeFactory.optimizeTypeIfComposite(rebuilt, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_SUBSTITUTE);
  }

  /**
   * Whether values of the type are values of the base type: the base type takes the type.
   */
  public static boolean isTypeDerivedFrom(@NotNull JSType type, @NotNull JSType baseType, @Nullable PsiElement context) {
    return baseType.isDirectlyAssignableType(type, JSTypeComparingContextService.createProcessingContextWithCache(context));
  }

  /**
   * Whether the type is a union with undefined among its members.
   */
  public static boolean isUnionWithUndefinedType(@NotNull JSType type) {
    JSType unwrapped = JSTypeUtils.unwrapType(type);
    if (!(unwrapped instanceof JSUnionType)) return false;
    for (JSType member : ((JSUnionType)unwrapped).getTypes()) {
      if (JSTypeUtils.unwrapType(member) instanceof JSUndefinedType) return true;
    }
    return false;
  }
}
