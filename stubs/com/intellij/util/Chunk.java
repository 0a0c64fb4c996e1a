// Stand-in for the host platform's Chunk: a set of nodes taken together, e.g. a strongly connected component.
package com.intellij.util;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Chunk<Node> {
  private final @NotNull Set<Node> myNodes;

  public Chunk(@NotNull Set<Node> nodes) {
    myNodes = nodes;
  }

  public @NotNull Set<Node> getNodes() {
    return myNodes;
  }

  public boolean containsNode(Node node) {
    return myNodes.contains(node);
  }

  @Override
  public String toString() {
    return "Chunk" + myNodes;
  }
}
