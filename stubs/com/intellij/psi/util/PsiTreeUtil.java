// Stand-in for the host platform's PsiTreeUtil: finding children and parents of an element by class.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  public static boolean hasErrorElements(@NotNull PsiElement element) {
    if (element instanceof com.intellij.psi.PsiErrorElement) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (hasErrorElements(child)) return true;
    }
    return false;
  }

  public static <T extends PsiElement> @Nullable T getChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static <T extends PsiElement> @NotNull List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  /**
   * The nearest strict ancestor of the given class, not looking past the file.
   */
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null || element instanceof PsiFile) return null;
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (aClass.isInstance(parent)) return aClass.cast(parent);
      if (parent instanceof PsiFile) return null;
    }
    return null;
  }
  /**
   * The children of the given class, or null when there is none.
   */
  public static <T extends PsiElement> T @Nullable [] getChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> children = getChildrenOfTypeAsList(element, aClass);
    if (children.isEmpty()) return null;
    @SuppressWarnings("unchecked") T[] array = (T[])java.lang.reflect.Array.newInstance(aClass, children.size());
    return children.toArray(array);
  }

  /**
   * The nearest ancestor of the given class; with {@code strict} false the element itself counts.
   */
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (!strict && aClass.isInstance(element)) return aClass.cast(element);
    return getParentOfType(element, aClass);
  }

  public static <T extends PsiElement> @Nullable T getPrevSiblingOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement sibling = element.getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) {
      if (aClass.isInstance(sibling)) return aClass.cast(sibling);
    }
    return null;
  }

  /**
   * The first descendant of the given class, depth first.
   */
  public static <T extends PsiElement> @Nullable T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
      T found = findChildOfType(child, aClass);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * The element of the given class around the leaf at the offset; with {@code strictStart} it must
   * start exactly there.
   */
  public static <T extends PsiElement> @Nullable T findElementOfClassAtOffset(@NotNull PsiFile file, int offset, @NotNull Class<T> aClass,
                                                                              boolean strictStart) {
    PsiElement leaf = file.findElementAt(offset);
    T result = getParentOfType(leaf, aClass, false);
    if (result == null || strictStart && result.getTextRange().getStartOffset() != offset) return null;
    return result;
  }

  public static <T extends PsiElement> @NotNull java.util.Collection<T> findChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
      result.addAll(findChildrenOfType(child, aClass));
    }
    return result;
  }
}
