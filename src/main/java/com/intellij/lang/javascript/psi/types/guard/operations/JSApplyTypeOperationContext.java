package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the operations are applied to: the element whose type is narrowed and its declared type.
 */
public final class JSApplyTypeOperationContext {
  private final @NotNull PsiElement myContextElement;
  private final @Nullable JSType myDeclaredType;

  public JSApplyTypeOperationContext(@NotNull PsiElement contextElement, @Nullable JSType declaredType) {
    myContextElement = contextElement;
    myDeclaredType = declaredType;
  }

  public @NotNull PsiElement getContextElement() {
    return myContextElement;
  }

  public @Nullable JSType getDeclaredType() {
    return myDeclaredType;
  }

  /**
   * The members of the type that are related to the candidate (assumeTrue) or not related to it (otherwise); where the check
   * is true and no member is related, the candidate itself.
   */
  public @NotNull JSType getNarrowedType(@NotNull JSType type,
                                         @NotNull JSType candidate,
                                         boolean assumeTrue,
                                         @NotNull BiPredicate<? super JSType, ? super JSType> isRelated) {
    JSType result = filter(type, member -> isRelated.test(member, candidate) == assumeTrue);
    if (result != null) return result;
    return assumeTrue ? candidate : type;
  }

  /**
   * The members of a union type (or the type itself) that the condition keeps, as a union; null where none is kept.
   */
  public static @Nullable JSType filter(@NotNull JSType type, @NotNull Predicate<? super JSType> condition) {
    List<JSType> members = getMembers(type);
    List<JSType> kept = new ArrayList<>();
    for (JSType member : members) {
      if (condition.test(member)) kept.add(member);
    }
    if (kept.isEmpty()) return null;
    if (kept.size() == members.size()) return type;
    return union(type, kept);
  }

  public static @NotNull List<JSType> getMembers(@NotNull JSType type) {
    JSType unwrapped = JSTypeUtils.unwrapType(type);
    return unwrapped instanceof JSUnionType ? ((JSUnionType)unwrapped).getTypes() : List.of(type);
  }

  public static @NotNull JSType union(@NotNull JSType sourceType, @NotNull Collection<? extends JSType> types) {
    return types.size() == 1 ? types.iterator().next() : JSCompositeTypeFactory.createUnionType(sourceType.getSource(), types);
  }

  /**
   * The type of the named property of the type; null where it has none.
   */
  public static @Nullable JSType getPropertyType(@NotNull JSType type, @NotNull String name) {
    JSRecordType.PropertySignature signature = type.asRecordType().findPropertySignature(name);
    return signature == null ? null : signature.getJSType();
  }

  /**
   * Narrows by a value compared with `===` (assumeTrue) or `!==`: the members the value may be, or the members that aren't just
   * that value.
   */
  public static @Nullable JSType narrowByValue(@NotNull JSType type, @NotNull JSType valueType, boolean assumeTrue) {
    if (assumeTrue) return filter(type, member -> member.isDirectlyAssignableType(valueType, null));
    return filter(type, member -> !member.isEquivalentTo(valueType, null));
  }

  public static boolean isNull(@NotNull JSType type) {
    return JSTypeUtils.unwrapType(type) instanceof JSNullType;
  }

  public static boolean isUndefined(@NotNull JSType type) {
    JSType unwrapped = JSTypeUtils.unwrapType(type);
    return unwrapped instanceof JSUndefinedType || unwrapped instanceof JSVoidType;
  }
}
