// Stand-in for the host platform's SyntaxTraverser: the elements of a syntax tree, depth first, filtered by class.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SyntaxTraverser<T> extends com.intellij.util.containers.JBIterable<T> {
  private final List<T> myElements;

  private SyntaxTraverser(@NotNull List<T> elements) {
    super(elements);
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
   * The tree access of syntax-tree nodes, used for its {@link #parents} only.
   */
  public static @NotNull SyntaxTraverser<com.intellij.lang.ASTNode> astApi() {
    return new SyntaxTraverser<>(new ArrayList<>());
  }

  /**
   * The node and its ancestors, the node first, up to the file's node.
   */
  public @NotNull com.intellij.util.containers.JBIterable<com.intellij.lang.ASTNode> parents(@Nullable com.intellij.lang.ASTNode node) {
    List<com.intellij.lang.ASTNode> result = new ArrayList<>();
    for (com.intellij.lang.ASTNode parent = node; parent != null; parent = parent.getTreeParent()) result.add(parent);
    return com.intellij.util.containers.JBIterable.from(result);
  }

  /**
   * The direct children of the element, in order.
   */
  public @NotNull com.intellij.util.containers.JBIterable<PsiElement> children(@NotNull PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) result.add(child);
    return com.intellij.util.containers.JBIterable.from(result);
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

  /**
   * The elements that satisfy the condition; their children are kept or dropped on their own.
   */
  public @NotNull SyntaxTraverser<T> filter(@NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T element : myElements) {
      if (condition.value(element)) result.add(element);
    }
    return new SyntaxTraverser<>(result);
  }

  public boolean isNotEmpty() {
    return !myElements.isEmpty();
  }

  /**
   * Drops the descendants of the root that satisfy the condition, with their subtrees; the root stays.
   */
  public @NotNull SyntaxTraverser<T> forceIgnore(@NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    java.util.Set<Object> ignored = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    List<T> result = new ArrayList<>();
    for (T element : myElements) {
      Object parent = element instanceof PsiElement ? ((PsiElement)element).getParent() : null;
      if (!result.isEmpty() && ((parent != null && ignored.contains(parent)) || condition.value(element))) {
        ignored.add(element);
      }
      else {
        result.add(element);
      }
    }
    return new SyntaxTraverser<>(result);
  }

  /**
   * The elements whose text range intersects the range; elements outside it are not expanded.
   */
  public @NotNull SyntaxTraverser<T> onRange(@NotNull com.intellij.openapi.util.TextRange range) {
    return expandAndFilter(element -> !(element instanceof PsiElement) || ((PsiElement)element).getTextRange().intersects(range));
  }

  /**
   * The elements that satisfy the condition; the children of an element that doesn't are skipped too.
   */
  public @NotNull SyntaxTraverser<T> expandAndFilter(@NotNull com.intellij.openapi.util.Condition<? super T> condition) {
    java.util.Set<Object> rejected = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    List<T> result = new ArrayList<>();
    for (T element : myElements) {
      Object parent = element instanceof PsiElement ? ((PsiElement)element).getParent() : null;
      if ((parent != null && rejected.contains(parent)) || !condition.value(element)) {
        rejected.add(element);
      }
      else {
        result.add(element);
      }
    }
    return new SyntaxTraverser<>(result);
  }

  /**
   * All the elements, parents before children.
   */
  public @NotNull com.intellij.util.containers.JBIterable<T> traverse() {
    return com.intellij.util.containers.JBIterable.from(new ArrayList<>(myElements));
  }

  /**
   * The elements in the given order; for {@link com.intellij.util.containers.TreeTraversal#LEAVES_DFS} the ones without children.
   */
  public @NotNull com.intellij.util.containers.JBIterable<T> traverse(@NotNull com.intellij.util.containers.TreeTraversal traversal) {
    List<T> result = new ArrayList<>();
    for (T element : myElements) {
      if (!(element instanceof PsiElement) || ((PsiElement)element).getFirstChild() == null) result.add(element);
    }
    return com.intellij.util.containers.JBIterable.from(result);
  }

  public @NotNull List<T> toList() {
    return new ArrayList<>(myElements);
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    return myElements.iterator();
  }
}
