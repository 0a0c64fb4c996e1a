package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builds unions, intersections and contextual unions, flattening nested ones of the same kind and dropping repeated members,
 * and simplifies them: any absorbs the others, never vanishes from a union and absorbs an intersection, one member stands for
 * the whole.
 */
public final class JSCompositeTypeFactory {
  private JSCompositeTypeFactory() {
  }

  public static @NotNull JSType createUnionType(@NotNull JSTypeSource source, JSType @NotNull ... types) {
    return createUnionType(source, Arrays.asList(types));
  }

  /**
   * The union of the types that are known (null when none is), contextual or not.
   */
  public static @Nullable JSType getCommonType(@NotNull List<? extends JSType> types, @NotNull JSTypeSource source, boolean contextual) {
    List<JSType> known = new ArrayList<>();
    for (JSType type : types) {
      if (type != null) known.add(type);
    }
    if (known.isEmpty()) return null;
    return contextual ? createContextualUnionType(known, source) : createUnionType(source, known);
  }

  public static @NotNull JSType createUnionType(@NotNull JSTypeSource source, @NotNull Collection<? extends JSType> types) {
    List<JSType> flat = JSCompositeTypeBaseImpl.flattenTypes(types, JSUnionType.class);
    if (flat.size() == 1) return flat.get(0);
    if (flat.isEmpty()) return JSNamedTypeFactory.createNeverType(source);
    return new JSCompositeTypeImpl(source, flat);
  }

  public static @NotNull JSType createIntersectionType(@NotNull Collection<? extends JSType> types, @NotNull JSTypeSource source) {
    List<JSType> flat = JSCompositeTypeBaseImpl.flattenTypes(types, JSIntersectionType.class);
    if (flat.size() == 1) return flat.get(0);
    if (flat.isEmpty()) return JSAnyType.get(source);
    return new JSIntersectionTypeImpl(source, flat);
  }

  public static @NotNull JSType createContextualUnionType(@NotNull Collection<? extends JSType> types, @NotNull JSTypeSource source) {
    List<JSType> flat = JSCompositeTypeBaseImpl.flattenTypes(types, JSContextualUnionType.class);
    if (flat.size() == 1) return flat.get(0);
    if (flat.isEmpty()) return JSAnyType.get(source);
    return new JSContextualUnionTypeImpl(source, flat);
  }

  /**
   * A tuple of the types.
   *
   * @param allRequired whether every element must be present
   * @param restIndex   the index of the rest element, -1 where there is none
   */
  public static @NotNull JSTupleType createTupleType(@NotNull JSTypeSource source,
                                                     @NotNull List<? extends JSType> types,
                                                     boolean allRequired,
                                                     int restIndex,
                                                     boolean readonly) {
    return new JSTupleTypeImpl(source, types, allRequired, restIndex, readonly);
  }

  @Contract("!null -> !null")
  public static @Nullable JSType optimizeTypeIfComposite(@Nullable JSType type) {
    return optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_SIMPLE);
  }

  /**
   * The type simplified where it is a union or intersection: members equal to an earlier one are dropped (compared by
   * resolving them where the kind is OPTIMIZED_SUBSTITUTE), any absorbs the rest, never is dropped from a union and makes
   * an intersection never, and a single remaining member stands for the whole.
   */
  @Contract("!null, _ -> !null")
  public static @Nullable JSType optimizeTypeIfComposite(@Nullable JSType type, @NotNull JSUnionOrIntersectionType.OptimizedKind kind) {
    if (!(type instanceof JSUnionType) && !(type instanceof JSIntersectionType) || type instanceof JSContextualUnionType) return type;
    boolean isUnion = type instanceof JSUnionType;
    boolean allowResolve = kind == JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_SUBSTITUTE;
    List<JSType> members = JSCompositeTypeBaseImpl.flattenTypes(((JSUnionOrIntersectionType)type).getTypes(),
                                                                 isUnion ? JSUnionType.class : JSIntersectionType.class);
    List<JSType> result = new ArrayList<>();
    for (JSType member : members) {
      if (JSTypeUtils.isAnyType(member)) return member;
      if (member instanceof TypeScriptNeverType) {
        if (isUnion) continue;
        return member;
      }
      boolean repeated = false;
      for (JSType kept : result) {
        if (kept.isEquivalentTo(member, null, allowResolve)) {
          repeated = true;
          break;
        }
      }
      if (!repeated) result.add(member);
    }
    if (result.size() == members.size() && members.equals(((JSUnionOrIntersectionType)type).getTypes())) return type;
    if (result.isEmpty()) return isUnion ? JSNamedTypeFactory.createNeverType(type.getSource()) : JSAnyType.get(type.getSource());
    if (result.size() == 1) return result.get(0);
    return isUnion ? new JSCompositeTypeImpl(type.getSource(), result) : new JSIntersectionTypeImpl(type.getSource(), result);
  }

  /**
   * The members of a union shown as one list: members equal to an earlier one are dropped; in JavaScript, where no
   * literal types are written, a literal that may widen counts as its primitive type.
   */
  public static @NotNull List<JSType> collapseTypesForUnion(@NotNull List<JSType> types, boolean isJavaScript) {
    List<JSType> result = new ArrayList<>();
    for (JSType type : types) {
      JSType member = isJavaScript ? JSTypeUtils.widenLiteralTypes(type) : type;
      if (result.stream().noneMatch(kept -> kept.isEquivalentTo(member, null, false))) result.add(member);
    }
    return result;
  }

  /**
   * The type of an expression, simplified as after substitution.
   */
  @Contract("!null, _ -> !null")
  public static @Nullable JSType optimizeTypeForSubstitute(@Nullable JSType type, @Nullable PsiElement expression) {
    return optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_SUBSTITUTE);
  }
}
