// Stand-in for the host platform's TreeTraversal: the orders in which a traverser walks its tree.
package com.intellij.util.containers;

public final class TreeTraversal {
  /** The leaves only, depth first. */
  public static final TreeTraversal LEAVES_DFS = new TreeTraversal();

  /** Each node before its children, depth first. */
  public static final TreeTraversal PRE_ORDER_DFS = new TreeTraversal();

  private TreeTraversal() {
  }

  /** The nodes under the roots (roots included) in this order; {@code tree} gives a node's children. */
  public <T> @org.jetbrains.annotations.NotNull java.util.List<T> traversal(@org.jetbrains.annotations.NotNull Iterable<? extends T> roots,
                                                                           @org.jetbrains.annotations.NotNull java.util.function.Function<? super T, ? extends Iterable<? extends T>> tree) {
    java.util.List<T> result = new java.util.ArrayList<>();
    for (T root : roots) walk(root, tree, result);
    return result;
  }

  private <T> void walk(T node, java.util.function.Function<? super T, ? extends Iterable<? extends T>> tree, java.util.List<T> result) {
    Iterable<? extends T> children = tree.apply(node);
    if (this == PRE_ORDER_DFS || !children.iterator().hasNext()) result.add(node);
    for (T child : children) walk(child, tree, result);
  }
}
