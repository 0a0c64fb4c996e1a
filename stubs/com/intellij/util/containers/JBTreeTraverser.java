// Stand-in for the host platform's JBTreeTraverser: walks a tree given by a children function from its roots (each node before its children by default).
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

public class JBTreeTraverser<T> implements Iterable<T> {
  private final Function<? super T, ? extends Iterable<? extends T>> myTree;
  private final List<T> myRoots;

  private JBTreeTraverser(@NotNull Function<? super T, ? extends Iterable<? extends T>> tree, @NotNull List<T> roots) {
    myTree = tree;
    myRoots = roots;
  }

  public static <T> @NotNull JBTreeTraverser<T> from(@NotNull Function<? super T, ? extends Iterable<? extends T>> tree) {
    return new JBTreeTraverser<>(tree, List.of());
  }

  /** A null root leaves nothing to walk. */
  public @NotNull JBTreeTraverser<T> withRoot(@Nullable T root) {
    List<T> roots = new ArrayList<>();
    if (root != null) roots.add(root);
    return new JBTreeTraverser<>(myTree, roots);
  }

  public @NotNull JBTreeTraverser<T> withRoots(@NotNull Iterable<? extends T> roots) {
    List<T> list = new ArrayList<>();
    for (T root : roots) list.add(root);
    return new JBTreeTraverser<>(myTree, list);
  }

  public @NotNull JBIterable<T> traverse(@NotNull TreeTraversal traversal) {
    return JBIterable.from(traversal.traversal(myRoots, myTree));
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    return traverse(TreeTraversal.PRE_ORDER_DFS).iterator();
  }
}
