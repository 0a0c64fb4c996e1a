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

  public static @NotNull PsiElement getDeepestLast(@NotNull PsiElement element) {
    return lastChild(element);
  }

  /** The deepest first descendant of the element (the element itself when it has no children). */
  public static @NotNull PsiElement getDeepestFirst(@NotNull PsiElement element) {
    PsiElement result = element;
    while (result.getFirstChild() != null) result = result.getFirstChild();
    return result;
  }

  /** The deepest last descendant of the element (the element itself when it has no children). */
  public static @NotNull PsiElement lastChild(@NotNull PsiElement element) {
    PsiElement result = element;
    while (result.getLastChild() != null) result = result.getLastChild();
    return result;
  }

  /** The leaf just before the element in the tree, or null at the start of the file. */
  public static @Nullable PsiElement prevLeaf(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      PsiElement prev = current.getPrevSibling();
      if (prev != null) return lastChild(prev);
      current = current.getParent();
    }
    return null;
  }

  public static @Nullable PsiElement nextLeaf(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      PsiElement next = current.getNextSibling();
      if (next != null) {
        while (next.getFirstChild() != null) next = next.getFirstChild();
        return next;
      }
      current = current.getParent();
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getContextOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    if (element == null) return null;
    PsiElement current = strict ? element.getContext() : element;
    while (current != null && !aClass.isInstance(current)) {
      if (current instanceof PsiFile) return null;
      current = current.getContext();
    }
    return aClass.cast(current);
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

  /** As above, but the search gives null on reaching an ancestor of one of the {@code stopAt} classes first. */
  @SafeVarargs
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict,
                                                                   @NotNull Class<? extends PsiElement> @NotNull ... stopAt) {
    if (element == null) return null;
    if (!strict && aClass.isInstance(element)) return aClass.cast(element);
    if (element instanceof PsiFile) return null;
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (aClass.isInstance(parent)) return aClass.cast(parent);
      for (Class<? extends PsiElement> stop : stopAt) {
        if (stop.isInstance(parent)) return null;
      }
      if (parent instanceof PsiFile) return null;
    }
    return null;
  }

  /** The element itself when it is of the given class, else its nearest ancestor of that class. */
  public static <T extends PsiElement> @Nullable T getNonStrictParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return getParentOfType(element, aClass, false);
  }

  /** The element itself or its nearest ancestor that is an instance of one of the given classes. */
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable T getNonStrictParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    for (PsiElement current = element; current != null; current = current.getParent()) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(current)) return (T)current;
      }
    }
    return null;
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

  /**
   * The element of the given class that spans exactly the range from startOffset to endOffset, or null.
   */
  public static <T extends PsiElement> @Nullable T findElementOfClassAtRange(@NotNull PsiFile file, int startOffset, int endOffset,
                                                                             @NotNull Class<T> aClass) {
    for (PsiElement e = file.findElementAt(startOffset); e != null && e.getTextRange().getStartOffset() == startOffset;
         e = e instanceof PsiFile ? null : e.getParent()) {
      if (aClass.isInstance(e) && e.getTextRange().getEndOffset() == endOffset) return aClass.cast(e);
    }
    return null;
  }

  /**
   * The element of [copy] at the same place as [element] in its own file: the same child index at every level.
   */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @NotNull T findSameElementInCopy(@NotNull T element, @NotNull com.intellij.psi.PsiFile copy) {
    List<Integer> path = new ArrayList<>();
    for (PsiElement e = element; e != null && !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      int index = 0;
      for (PsiElement sibling = e.getPrevSibling(); sibling != null; sibling = sibling.getPrevSibling()) index++;
      path.add(0, index);
    }
    PsiElement result = copy;
    for (int index : path) {
      result = result.getFirstChild();
      for (int i = 0; i < index; i++) result = result.getNextSibling();
    }
    return (T)result;
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @NotNull java.util.Collection<T> findChildrenOfAnyType(@Nullable PsiElement element, boolean strict, @NotNull Class<? extends T> @NotNull ... classes) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    if (!strict) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(element)) {
          result.add((T)element);
          break;
        }
      }
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      result.addAll(findChildrenOfAnyType(child, false, classes));
    }
    return result;
  }

  /** Hands the element and then its descendants, depth first, to the processor until it returns false; false when it did. */
  public static boolean processElements(@Nullable PsiElement element, @NotNull com.intellij.psi.search.PsiElementProcessor<PsiElement> processor) {
    if (element == null) return true;
    if (!processor.execute(element)) return false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processElements(child, processor)) return false;
    }
    return true;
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

  /**
   * The closest element that is a parent of both (or one of them), or null when they lie in different trees.
   */
  public static @Nullable PsiElement findCommonParent(@Nullable PsiElement element1, @Nullable PsiElement element2) {
    if (element1 == null || element2 == null) return null;
    for (PsiElement parent = element1; parent != null; parent = parent instanceof PsiFile ? null : parent.getParent()) {
      if (isAncestor(parent, element2, false)) return parent;
    }
    return null;
  }

  public static boolean isAncestor(@Nullable PsiElement ancestor, @NotNull PsiElement element, boolean strict) {
    if (ancestor == null) return false;
    for (PsiElement current = strict ? element.getParent() : element; current != null; current = current instanceof PsiFile ? null : current.getParent()) {
      if (current == ancestor) return true;
    }
    return false;
  }

  /**
   * The number of steps from the element up to topLevel.
   */
  public static int getDepth(@NotNull PsiElement element, @Nullable PsiElement topLevel) {
    int depth = 0;
    for (PsiElement current = element; current != topLevel && current != null; current = current instanceof PsiFile ? null : current.getParent()) {
      depth++;
    }
    return depth;
  }

  /**
   * The next sibling that is no whitespace, or null.
   */
  public static @Nullable PsiElement skipWhitespacesForward(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement next = element.getNextSibling();
    while (next instanceof com.intellij.psi.PsiWhiteSpace) next = next.getNextSibling();
    return next;
  }

  /** The first parent of the element that is an instance of none of the classes; null where there is none. */
  public static @Nullable PsiElement skipParentsOfType(@Nullable PsiElement element, @NotNull Class<?> @NotNull ... parentClasses) {
    if (element == null) return null;
    for (PsiElement e = element.getParent(); e != null; e = e.getParent()) {
      if (!instanceOf(e, parentClasses)) return e;
    }
    return null;
  }

  /**
   * The next sibling that is neither whitespace nor a comment, or null.
   */
  public static @Nullable PsiElement skipWhitespacesAndCommentsForward(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement next = element.getNextSibling();
    while (next instanceof com.intellij.psi.PsiWhiteSpace || next instanceof com.intellij.psi.PsiComment) next = next.getNextSibling();
    return next;
  }

  /**
   * The previous sibling that is no whitespace, or null.
   */
  public static @Nullable PsiElement skipWhitespacesBackward(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement prev = element.getPrevSibling();
    while (prev instanceof com.intellij.psi.PsiWhiteSpace) prev = prev.getPrevSibling();
    return prev;
  }

  /**
   * The previous sibling that is neither whitespace nor a comment, or null.
   */
  public static @Nullable PsiElement skipWhitespacesAndCommentsBackward(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement prev = element.getPrevSibling();
    while (prev instanceof com.intellij.psi.PsiWhiteSpace || prev instanceof com.intellij.psi.PsiComment) prev = prev.getPrevSibling();
    return prev;
  }

  /**
   * The next sibling that is none of the given classes, or null.
   */
  @SafeVarargs
  public static @Nullable PsiElement skipSiblingsForward(@Nullable PsiElement element, @NotNull Class<? extends PsiElement> @NotNull ... elementClasses) {
    if (element == null) return null;
    for (PsiElement next = element.getNextSibling(); next != null; next = next.getNextSibling()) {
      boolean skipped = false;
      for (Class<? extends PsiElement> aClass : elementClasses) skipped |= aClass.isInstance(next);
      if (!skipped) return next;
    }
    return null;
  }

  /** The nearest strict ancestor that is an instance of one of the given classes, not looking past the file. */
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    if (element == null || element instanceof PsiFile) return null;
    return getNonStrictParentOfType(element.getParent(), classes);
  }

  /** The nearest context (the element itself unless strict) that is an instance of one of the given classes, not looking past the file. */
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable T getContextOfType(@Nullable PsiElement element, boolean strict, @NotNull Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement current = strict ? element.getContext() : element; current != null; current = current.getContext()) {
      if (instanceOf(current, classes)) return (T)current;
      if (current instanceof PsiFile) return null;
    }
    return null;
  }

  public static boolean instanceOf(@Nullable Object object, @NotNull Class<?> @NotNull ... classes) {
    for (Class<?> aClass : classes) {
      if (aClass.isInstance(object)) return true;
    }
    return false;
  }

  public static <T extends PsiElement> @Nullable T getNextSiblingOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement sibling = element.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
      if (aClass.isInstance(sibling)) return aClass.cast(sibling);
    }
    return null;
  }

  /** The nearest parent (the element itself first unless strict) that meets the condition, up to and including the file. */
  public static @Nullable PsiElement findFirstParent(@Nullable PsiElement element, boolean strict, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    if (strict && element instanceof com.intellij.psi.PsiFile) return null;
    return findFirstParent(strict && element != null ? element.getParent() : element, condition);
  }

  /** The element itself or its nearest parent that meets the condition, up to and including the file. */
  public static @Nullable PsiElement findFirstParent(@Nullable PsiElement element, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    for (PsiElement parent = element; parent != null; parent = parent.getParent()) {
      if (condition.value(parent)) return parent;
      if (parent instanceof com.intellij.psi.PsiFile) return null;
    }
    return null;
  }

  /** The first of the element's contexts (itself first unless strict) that the condition accepts; null at the file or none. */
  public static @Nullable PsiElement findFirstContext(@Nullable PsiElement element, boolean strict,
                                                      com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    if (strict && element != null) {
      if (element instanceof PsiFile) return null;
      element = element.getContext();
    }
    for (PsiElement context = element; context != null; context = context.getContext()) {
      if (condition.value(context)) return context;
      if (context instanceof PsiFile) return null;
    }
    return null;
  }

  /** The element and all its descendants of the class, in tree order. */
  public static <T extends PsiElement> @NotNull java.util.Collection<T> collectElementsOfType(@Nullable PsiElement element,
                                                                                            @NotNull Class<T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<>();
    for (PsiElement found : collectElements(element, aClass::isInstance)) {
      result.add(aClass.cast(found));
    }
    return result;
  }

  /** The element and all its descendants that the filter accepts, in tree order. */
  public static PsiElement @NotNull [] collectElements(@Nullable PsiElement element, @NotNull PsiElementFilter filter) {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    if (element != null) collectElements(element, filter, result);
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  private static void collectElements(@NotNull PsiElement element, @NotNull PsiElementFilter filter, @NotNull java.util.List<PsiElement> result) {
    if (filter.isAccepted(element)) result.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collectElements(child, filter, result);
    }
  }

  /** The nearest sibling before the element (or the element itself when not strict) whose node has the element type. */
  public static @Nullable PsiElement findSiblingBackward(@NotNull PsiElement element, @NotNull com.intellij.psi.tree.IElementType elementType,
                                                         boolean strict, @Nullable com.intellij.util.Consumer<? super PsiElement> consumer) {
    for (PsiElement e = strict ? element.getPrevSibling() : element; e != null; e = e.getPrevSibling()) {
      if (e.getNode() != null && e.getNode().getElementType() == elementType) return e;
      if (consumer != null) consumer.consume(e);
    }
    return null;
  }

  /** The nearest context above the element (not the element itself) that is an instance of one of the given classes. */
  @SafeVarargs
  public static <T extends PsiElement> @Nullable T getContextOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    return getContextOfType(element, true, classes);
  }

  /** The nearest parent of the class; the stand-in's elements have no stubs, so the tree is walked. */
  public static <T extends PsiElement> @Nullable T getStubOrPsiParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return getParentOfType(element, aClass);
  }
}
