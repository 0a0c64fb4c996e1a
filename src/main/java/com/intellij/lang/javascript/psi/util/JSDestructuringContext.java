package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Where a name declared inside a destructuring pattern sits: the element outside the pattern that the pattern belongs to,
 * and the parts of the pattern between them.
 */
public final class JSDestructuringContext {
  private final @Nullable PsiElement myOuterElement;
  /** The parts of the pattern from the element up to the outer element (innermost first). */
  private final @NotNull List<PsiElement> myParts;

  private JSDestructuringContext(@Nullable PsiElement outerElement, @NotNull List<PsiElement> parts) {
    myOuterElement = outerElement;
    myParts = parts;
  }

  /**
   * Walks up from the element through the parts of its pattern, and through a nested pattern with or without a default of
   * its own ({@code {c}} in {@code {b: {c}}} or {@code {b: {c} = d}}), to the first ancestor that the predicate accepts; that
   * ancestor is the outer element. The nearest default is read by {@link JSDestructuringUtil#getNearestDestructuringInitializer}.
   * Where the walk leaves the pattern before the predicate accepts an ancestor, there is no outer element.
   */
  public static @NotNull JSDestructuringContext findDestructuringParents(@NotNull PsiElement element, @NotNull Predicate<PsiElement> isOuter) {
    List<PsiElement> parts = new ArrayList<>();
    PsiElement parent = element.getParent();
    while (parent != null && (isNestedPattern(parent) || !isOuter.test(parent) && JSDestructuringUtil.isDestructuring(parent))) {
      parts.add(parent);
      parent = parent.getParent();
    }
    return new JSDestructuringContext(parent != null && isOuter.test(parent) ? parent : null, parts);
  }

  private static boolean isNestedPattern(@NotNull PsiElement element) {
    return element instanceof JSDestructuringElement && JSDestructuringUtil.isDestructuring(element.getParent());
  }

  /** The element that the pattern belongs to where it has an initializer or a type; null where none was found or it has neither. */
  public @Nullable JSInitializerOwner getOuterElement() {
    return myOuterElement instanceof JSInitializerOwner ? (JSInitializerOwner)myOuterElement : null;
  }

  /**
   * The part of the outer element's type that the pattern hands to the element: each named property of the pattern,
   * from the outside in, picks that property's type. Null where a step has no such property or picks from an array.
   */
  public @Nullable JSType applyToOuterType(@Nullable JSType outerType) {
    JSType type = outerType;
    for (int i = myParts.size() - 1; i >= 0 && type != null; i--) {
      PsiElement part = myParts.get(i);
      if (part instanceof JSDestructuringProperty) {
        String name = ((JSDestructuringProperty)part).getName();
        JSRecordType.PropertySignature property = name != null ? type.asRecordType().findPropertySignature(name) : null;
        type = property != null ? property.getJSType() : null;
      }
      else if (!(part instanceof JSDestructuringObject) && !(part instanceof JSDestructuringElement)) {
        return null;
      }
    }
    return type;
  }
}
