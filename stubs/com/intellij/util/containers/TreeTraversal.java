// Stand-in for the host platform's TreeTraversal: the orders in which a traverser walks its tree.
package com.intellij.util.containers;

public final class TreeTraversal {
  /** The leaves only, depth first. */
  public static final TreeTraversal LEAVES_DFS = new TreeTraversal();

  private TreeTraversal() {
  }
}
