/*
 * Turns an edge into a value that equals another edge's value when both end identities, the
 * identifying element and the relationship text match, so an edge rebuilt between snapshot and
 * restore can still be found in a hash map. of() reads all four parts from a live edge once, and
 * equals and hashCode use the same four fields, which keeps them consistent.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramEdge;

import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What makes two diagram edges the same edge: the identities of their ends, their identifying element
 * and their relationship.
 */
@Immutable
public final class DiagramEdgeIdentity<T> {
  private final @NotNull DiagramNodeIdentity<T> mySource;
  private final @NotNull DiagramNodeIdentity<T> myTarget;
  private final @Nullable Object myIdentifyingElement;
  private final @NotNull String myRelationship;

  private DiagramEdgeIdentity(@NotNull DiagramNodeIdentity<T> source,
                              @NotNull DiagramNodeIdentity<T> target,
                              @Nullable Object identifyingElement,
                              @NotNull String relationship) {
    mySource = source;
    myTarget = target;
    myIdentifyingElement = identifyingElement;
    myRelationship = relationship;
  }

  public static <T> @NotNull DiagramEdgeIdentity<T> of(@NotNull DiagramEdge<?> edge) {
    // The relationship is kept as String.valueOf text: a null relationship becomes "null", and two
    // relationship objects with equal toString output count as the same.
    return new DiagramEdgeIdentity<>(DiagramNodeIdentity.of(edge.getSource()),
                                     DiagramNodeIdentity.of(edge.getTarget()),
                                     edge.getIdentifyingElement(),
                                     String.valueOf(edge.getRelationship()));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DiagramEdgeIdentity)) return false;
    DiagramEdgeIdentity<?> that = (DiagramEdgeIdentity<?>)o;
    // The identifying element may be null, and Objects.equals treats two nulls as equal; the other
    // three fields are compared with equals directly.
    return mySource.equals(that.mySource) && myTarget.equals(that.myTarget) &&
           Objects.equals(myIdentifyingElement, that.myIdentifyingElement) && myRelationship.equals(that.myRelationship);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mySource, myTarget, myIdentifyingElement, myRelationship);
  }
}
