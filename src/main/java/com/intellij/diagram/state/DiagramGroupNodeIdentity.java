/*
 * Reduces a group node to its identifying element, so a group recreated between snapshot and
 * restore matches the recorded one; equals and hashCode both depend on that element alone.
 */
package com.intellij.diagram.state;

import com.intellij.openapi.graph.builder.NodeGroupDescriptor;

import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * What makes two group nodes the same group: their identifying element.
 */
@Immutable
public final class DiagramGroupNodeIdentity<T> {
  private final Object myIdentifyingElement;

  private DiagramGroupNodeIdentity(Object identifyingElement) {
    myIdentifyingElement = identifyingElement;
  }

  public static <T> @NotNull DiagramGroupNodeIdentity<T> of(@NotNull NodeGroupDescriptor groupNode) {
    return new DiagramGroupNodeIdentity<>(groupNode.getIdentifyingElement());
  }

  @Override
  public boolean equals(Object o) {
    // Two groups whose identifying elements are both null count as the same group, and both hash
    // to 0.
    return o instanceof DiagramGroupNodeIdentity && Objects.equals(myIdentifyingElement, ((DiagramGroupNodeIdentity<?>)o).myIdentifyingElement);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myIdentifyingElement);
  }
}
