/*
 * Value key for a node, made of its provider's ID and its identifying element and taken once by
 * of(); nodes from different providers never match, even when their identifying elements are
 * equal.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramNode;

import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * What makes two diagram nodes the same node: the provider and the identifying element.
 */
@Immutable
public final class DiagramNodeIdentity<T> {
  private final @NotNull String myProviderId;
  private final @NotNull Object myIdentifyingElement;

  private DiagramNodeIdentity(@NotNull String providerId, @NotNull Object identifyingElement) {
    myProviderId = providerId;
    myIdentifyingElement = identifyingElement;
  }

  public static <T> @NotNull DiagramNodeIdentity<T> of(@NotNull DiagramNode<?> node) {
    return new DiagramNodeIdentity<>(node.getProvider().getID(), node.getIdentifyingElement());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DiagramNodeIdentity)) return false;
    DiagramNodeIdentity<?> that = (DiagramNodeIdentity<?>)o;
    // Both parts are compared with equals, so matching across rebuilt diagrams relies on the
    // identifying element's own equals and hashCode.
    return myProviderId.equals(that.myProviderId) && myIdentifyingElement.equals(that.myIdentifyingElement);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myProviderId, myIdentifyingElement);
  }

  @Override
  public String toString() {
    // Text for debugging; it plays no part in equality.
    return "DiagramNodeIdentity{" + myProviderId + ", " + myIdentifyingElement + '}';
  }
}
