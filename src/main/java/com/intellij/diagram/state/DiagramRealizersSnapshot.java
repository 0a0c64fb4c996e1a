/*
 * Captures copies of the realizers of a diagram's nodes, edges and group nodes so they can be set
 * back on the graph later. Each per-element snapshot class copies its realizer from
 * builder.getGraph() in a private makeSnapshot and hands it back through builder.getGraphBuilder()
 * in restoreTo. The singleton Factory passes those three makeSnapshot methods to the inherited
 * factory as per-element factories. Its own makeSnapshot combines the three resulting collections
 * into one DiagramRealizersSnapshot. Restoring needs the builder to still map each diagram element
 * to a graph element.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.NodeRealizer;

import static java.util.Objects.hash;
import static java.util.Objects.requireNonNull;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * The constructor is private, so instances come only from Factory.makeSnapshot; the superclass
 * holds the three collections.
 */
@Immutable
public final class DiagramRealizersSnapshot
  extends DiagramGraphElementsParamsSnapshot<DiagramRealizersSnapshot.NodeRealizerSnapshot, DiagramRealizersSnapshot.EdgeRealizerSnapshot, DiagramRealizersSnapshot.GroupNodeRealizerSnapshot> {
  private DiagramRealizersSnapshot(@NotNull DiagramNodesParamSnapshot<NodeRealizerSnapshot> nodesLayoutsSnapshot,
                                   @NotNull DiagramEdgesParamSnapshot<EdgeRealizerSnapshot> edgesLayoutsSnapshot,
                                   @NotNull DiagramGroupNodesParamSnapshot<GroupNodeRealizerSnapshot> groupNodesLayoutsSnapshot) {
    super(nodesLayoutsSnapshot, edgesLayoutsSnapshot, groupNodesLayoutsSnapshot);
  }

  @SuppressWarnings("ClassCanBeRecord") @Immutable
  public static final class NodeRealizerSnapshot implements DiagramNodesParamSnapshot.NodeParamSnapshot {
    @NotNull
    private final NodeRealizer myNodeRealizer;

    private NodeRealizerSnapshot(@NotNull final NodeRealizer realizer) {
      myNodeRealizer = realizer;
    }

    @NotNull
    private static NodeRealizerSnapshot makeSnapshot(@NotNull final DiagramBuilder builder, @NotNull final DiagramNode<?> node) {
      // The realizer returned by the graph is copied here, so the snapshot keeps its state as it is
      // at capture time.
      return new NodeRealizerSnapshot(builder.getGraph().getRealizer(builder.getNode(node)).createCopy());
    }

    @Override
    public void restoreTo(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node) {
      // requireNonNull makes the restore fail with NullPointerException when the builder has no
      // graph node for this diagram node, instead of passing null to setNodeRealizer.
      builder.getGraphBuilder().setNodeRealizer(requireNonNull(builder.getNode(node)), myNodeRealizer);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final NodeRealizerSnapshot snapshot = (NodeRealizerSnapshot)o;
      // The result depends entirely on the realizer class's own equals, whether that compares
      // state or identity.
      return myNodeRealizer.equals(snapshot.myNodeRealizer);
    }

    @Override
    public int hashCode() {
      // Objects.hash wraps the single realizer in an array, so the result is 31 plus the
      // realizer's hash code: a realizer hash of 5 gives 36.
      return hash(myNodeRealizer);
    }

    @Override
    public String toString() {
      return "NodeRealizerSnapshot{" +
             "myNodeRealizer=" + myNodeRealizer +
             '}';
    }
  }

  @SuppressWarnings("ClassCanBeRecord") @Immutable
  public static final class EdgeRealizerSnapshot implements DiagramEdgesParamSnapshot.EdgeParamSnapshot {
    @NotNull
    private final EdgeRealizer myEdgeRealizer;

    private EdgeRealizerSnapshot(@NotNull final EdgeRealizer realizer) {
      myEdgeRealizer = realizer;
    }

    @NotNull
    private static EdgeRealizerSnapshot makeSnapshot(@NotNull final DiagramBuilder builder, @NotNull final DiagramEdge<?> edge) {
      // Same capture rule as for nodes: a copy of the edge's current realizer is held.
      return new EdgeRealizerSnapshot(builder.getGraph().getRealizer(builder.getEdge(edge)).createCopy());
    }

    @Override
    public void restoreTo(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge) {
      // As with nodes, a missing graph edge for this diagram edge throws NullPointerException
      // before setEdgeRealizer is reached.
      builder.getGraphBuilder().setEdgeRealizer(requireNonNull(builder.getEdge(edge)), myEdgeRealizer);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final EdgeRealizerSnapshot snapshot = (EdgeRealizerSnapshot)o;
      return myEdgeRealizer.equals(snapshot.myEdgeRealizer);
    }

    @Override
    public int hashCode() {
      return hash(myEdgeRealizer);
    }

    @Override
    public String toString() {
      return "EdgeRealizerSnapshot{" +
             "myEdgeRealizer=" + myEdgeRealizer +
             '}';
    }
  }

  /**
   * Group nodes also use a NodeRealizer and are restored through setNodeRealizer. This class
   * overrides neither equals nor hashCode, so two instances compare by object identity.
   */
  @SuppressWarnings("ClassCanBeRecord") @Immutable
  public static final class GroupNodeRealizerSnapshot
    implements DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshot {

    @NotNull
    private final NodeRealizer myNodeRealizer;

    /**
     * The realizer is stored without copying, so later changes a caller makes to it show up in the
     * snapshot.
     */
    public GroupNodeRealizerSnapshot(@NotNull final NodeRealizer realizer) {
      myNodeRealizer = realizer;
    }

    @NotNull
    private static GroupNodeRealizerSnapshot makeSnapshot(@NotNull final DiagramBuilder builder,
                                                          @NotNull final NodeGroupDescriptor groupNode) {
      return new GroupNodeRealizerSnapshot(builder.getGraph().getRealizer(builder.getGroupNode(groupNode)).createCopy());
    }

    @Override
    public void restoreTo(@NotNull DiagramBuilder builder, @NotNull NodeGroupDescriptor node) {
      builder.getGraphBuilder().setNodeRealizer(requireNonNull(builder.getGroupNode(node)), myNodeRealizer);
    }
  }

  public static final class Factory
    extends DiagramGraphElementsParamsSnapshot.Factory<DiagramRealizersSnapshot, NodeRealizerSnapshot, EdgeRealizerSnapshot, GroupNodeRealizerSnapshot> {
    @NotNull
    private static final DiagramRealizersSnapshot.Factory INSTANCE =
      new Factory(NodeRealizerSnapshot::makeSnapshot, EdgeRealizerSnapshot::makeSnapshot, GroupNodeRealizerSnapshot::makeSnapshot);

    private Factory(@NotNull final DiagramNodesParamSnapshot.NodeParamSnapshotFactory<NodeRealizerSnapshot> nodeParamSnapshotFactory,
                    @NotNull final DiagramEdgesParamSnapshot.EdgeParamSnapshotFactory<EdgeRealizerSnapshot> edgeParamSnapshotFactory,
                    @NotNull final DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshotFactory<GroupNodeRealizerSnapshot> groupNodeParamSnapshotFactory) {
      super(nodeParamSnapshotFactory, edgeParamSnapshotFactory, groupNodeParamSnapshotFactory);
    }

    @NotNull
    public static DiagramRealizersSnapshot.Factory getInstance() {
      return INSTANCE;
    }

    @NotNull
    @Override
    public DiagramRealizersSnapshot makeSnapshot(@NotNull final DiagramBuilder builder) {
      // The three factories are inherited fields set by the super constructor call; Java evaluates
      // the arguments left to right, so capture runs nodes, then edges, then group nodes.
      return new DiagramRealizersSnapshot(myNodeSnapshotFactory.makeSnapshot(builder),
                                          myEdgeSnapshotFactory.makeSnapshot(builder),
                                          myGroupNodeSnapshotFactory.makeSnapshot(builder));
    }
  }
}
