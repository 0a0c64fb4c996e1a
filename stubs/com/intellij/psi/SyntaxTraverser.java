// Stand-in for the host platform's SyntaxTraverser: the elements of a syntax tree, depth first, filtered by class.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SyntaxTraverser<T> implements Iterable<T> {
  private final List<T> myElements;

  private SyntaxTraverser(@NotNull List<T> elements) {
    myElements = elements;
  }

  /**
   * The root and all its descendants, parents before children.
   */
  public static @NotNull SyntaxTraverser<PsiElement> psiTraverser(@Nullable PsiElement root) {
    List<PsiElement> elements = new ArrayList<>();
    if (root != null) collect(root, elements);
    return new SyntaxTraverser<>(elements);
  }

  /**
   * A traverser with no root, used for its {@link #children} only.
   */
  public static @NotNull SyntaxTraverser<PsiElement> psiTraverser() {
    return new SyntaxTraverser<>(new ArrayList<>());
  }

  /**
   * The tree access of PSI, used for its {@link #children} only.
   */
  public static @NotNull SyntaxTraverser<PsiElement> psiApi() {
    return psiTraverser();
  }

  /**
   * The direct children of the element, in order.
   */
  public @NotNull SyntaxTraverser<PsiElement> children(@NotNull PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) result.add(child);
    return new SyntaxTraverser<>(result);
  }

  private static void collect(@NotNull PsiElement element, @NotNull List<PsiElement> result) {
    result.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, result);
    }
  }

  public <C> @NotNull SyntaxTraverser<C> filter(@NotNull Class<C> aClass) {
    List<C> result = new ArrayList<>();
    for (T element : myElements) {
      if (aClass.isInstance(element)) result.add(aClass.cast(element));
    }
    return new SyntaxTraverser<>(result);
  }

  public @NotNull List<T> toList() {
    return new ArrayList<>(myElements);
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    return myElements.iterator();
  }
}
