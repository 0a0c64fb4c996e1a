/*
 * Wraps each kind of chart element (a graph edge E, a node N, a group of nodes, a collapsed edge,
 * a label or an edge bend) in one common type. Callers can then keep mixed elements in one set or
 * map and tell them apart with instanceof. Each wrapper is a final class that holds one non-null
 * value and passes equality, hashing and toString through to it. This makes two wrappers built
 * separately around the same value interchangeable as keys.
 */
package com.intellij.diagram.v2.elements;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * To encapsulate one of the Graph elements: {@link Edge}, {@link Node}, {@link NodesGroup}, {@link CollapsedEdge},
 * {@link Label} and {@link Bend}
 */
public interface GraphChartGraphElement<N, E> {
  final class Edge<N, E> implements GraphChartGraphElement<N, E> {
    @NotNull
    private final E myEdge;

    public Edge(@NotNull E edge) {
      // The edge must be non-null, because equals calls myEdge.equals without checking it.
      myEdge = edge;
    }

    @NotNull
    public E getEdge() {
      return myEdge;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // The wrappers are separate classes, so an Edge and a Node wrapping the same object are
      // never equal.
      if (o == null || getClass() != o.getClass()) return false;
      Edge<?, ?> edge = (Edge<?, ?>)o;
      return myEdge.equals(edge.myEdge);
    }

    @Override
    public int hashCode() {
      // Objects.hash of a single value gives 31 plus that value's hashCode; a value hashing to 5
      // yields 36, which stays consistent with equals comparing only that value.
      return Objects.hash(myEdge);
    }

    @Override
    public String toString() {
      // When the edge prints as a->b, this gives Edge{a->b}.
      return "Edge{" + myEdge + "}";
    }
  }

  final class Node<N, E> implements GraphChartGraphElement<N, E> {
    @NotNull
    private final N myNode;

    public Node(@NotNull N node) {
      myNode = node;
    }

    @NotNull
    public N getNode() {
      return myNode;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Node<?, ?> node = (Node<?, ?>)o;
      // A Node built twice for the same N compares equal, so it finds the same map entry as the
      // first one.
      return myNode.equals(node.myNode);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myNode);
    }

    @Override
    public String toString() {
      return "Node{" + myNode + "}";
    }
  }

  final class NodesGroup<N, E> implements GraphChartGraphElement<N, E> {
    @NotNull
    private final GraphChartGroupNode<N> myGroup;

    public NodesGroup(@NotNull GraphChartGroupNode<N> nodesGroup) {
      myGroup = nodesGroup;
    }

    @NotNull
    public GraphChartGroupNode<N> getNodesGroup() {
      return myGroup;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      NodesGroup<?, ?> group = (NodesGroup<?, ?>)o;
      // GraphChartGroupNode declares no equals of its own, so an implementation that doesn't
      // override it makes two NodesGroup wrappers equal only for the very same group object.
      return myGroup.equals(group.myGroup);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myGroup);
    }

    @Override
    public String toString() {
      return "NodesGroup{" + myGroup + "}";
    }
  }

  /**
   * The wrapped type is written with its full package name because this nested class has the same
   * simple name.
   */
  final class CollapsedEdge<N, E> implements GraphChartGraphElement<N, E> {
    @NotNull
    private final com.intellij.openapi.graph.builder.edges.CollapsedEdge myCollapsedEdge;

    public CollapsedEdge(@NotNull com.intellij.openapi.graph.builder.edges.CollapsedEdge collapsedEdge) {
      myCollapsedEdge = collapsedEdge;
    }

    @NotNull
    public com.intellij.openapi.graph.builder.edges.CollapsedEdge getCollapsedEdge() {
      return myCollapsedEdge;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // This check uses instanceof, which also rejects null; since the class is final, it gives
      // the same result as the getClass check used by the other wrappers.
      if (!(o instanceof CollapsedEdge<?, ?>)) return false;
      CollapsedEdge<?, ?> edge = (CollapsedEdge<?, ?>)o;
      return myCollapsedEdge.equals(edge.myCollapsedEdge);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myCollapsedEdge);
    }

    @Override
    public String toString() {
      return "CollapsedEdge{" + myCollapsedEdge + "}";
    }
  }

  /**
   * GraphChartLabel has no type parameters, so N and E here only fit the common interface.
   */
  final class Label<N, E> implements GraphChartGraphElement<N, E> {
    @NotNull
    private final GraphChartLabel myLabel;

    public Label(@NotNull GraphChartLabel label) {
      myLabel = label;
    }

    @NotNull
    public GraphChartLabel getLabel() {
      return myLabel;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Label<?, ?> label = (Label<?, ?>)o;
      return myLabel.equals(label.myLabel);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myLabel);
    }

    @Override
    public String toString() {
      return "Label{" + myLabel + "}";
    }
  }

  /**
   * The bend is typed on E alone, because it belongs to an edge.
   */
  final class Bend<N, E> implements GraphChartGraphElement<N, E> {
    @NotNull
    private final GraphChartBend<E> myBend;

    public Bend(@NotNull GraphChartBend<E> bend) {
      myBend = bend;
    }

    @NotNull
    public GraphChartBend<E> getBend() {
      return myBend;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Bend<?, ?> bend = (Bend<?, ?>)o;
      return myBend.equals(bend.myBend);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myBend);
    }

    @Override
    public String toString() {
      return "Bend{" + myBend + "}";
    }
  }
}
