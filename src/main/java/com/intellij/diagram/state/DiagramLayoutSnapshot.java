/*
 * Captures and restores a diagram's layout: the positions of nodes and group nodes, and the
 * source, target and path points of edges. Factory.getInstance().makeSnapshot reads the builder's
 * current graph through one record factory per element kind and produces immutable value records.
 * restoreAsync first awaits the base-class restore and then runs an animated layout.
 * doRestoreLayoutingNewNodesTo also collects graph elements that have no record, and
 * queryPartialLayout builds a partial-layout query for a chosen set of elements.
 */
package com.intellij.diagram.state;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.EdgeLayout;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.NodeLayout;
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.util.Pair;
import com.intellij.util.concurrency.annotations.RequiresEdt;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable snapshot holding one per-kind param snapshot for nodes, edges and group nodes, each
 * made of the layout records below.
 */
@Immutable
public final class DiagramLayoutSnapshot extends
                                         DiagramGraphElementsParamsSnapshot<DiagramLayoutSnapshot.NodeLayoutSnapshot,
                                                                            DiagramLayoutSnapshot.EdgeLayoutSnapshot,
                                                                            DiagramLayoutSnapshot.GroupNodeLayoutSnapshot> {
  /**
   * Private, so instances come only from Factory.makeSnapshot, which passes in the three per-kind
   * snapshots it has just captured.
   */
  private DiagramLayoutSnapshot(@NotNull DiagramNodesParamSnapshot<NodeLayoutSnapshot> nodesLayoutsSnapshot,
                                @NotNull DiagramEdgesParamSnapshot<EdgeLayoutSnapshot> edgesLayoutsSnapshot,
                                @NotNull DiagramGroupNodesParamSnapshot<GroupNodeLayoutSnapshot> groupNodesLayoutsSnapshot) {
    super(nodesLayoutsSnapshot, edgesLayoutsSnapshot, groupNodesLayoutsSnapshot);
  }

  /**
   * Chains a full layout after the base restore. Once super.restoreAsync completes, the
   * continuation, scheduled with Futures.inEdt(), queries a layout for the graph builder, animated
   * over 450 ms with FitContentOption.BEFORE. The returned future completes only when that layout
   * run's future does. If the base restore fails, the compose function is not run and the failure
   * propagates.
   */
  @Override
  public @NotNull CompletableFuture<Void> restoreAsync(@NotNull DiagramBuilder builder) {
    CompletableFuture<Void> future = super.restoreAsync(builder)
      .thenComposeAsync(__ -> GraphLayoutService.getInstance()
                          .queryLayout(builder.getGraphBuilder())
                          .animated()
                          .withAnimationDuration(450)
                          .withFitContent(GraphLayoutService.GraphLayoutQueryParams.FitContentOption.BEFORE)
                          .runAsync(), Futures.inEdt());
    //noinspection ConstantConditions
    return future;
  }

  /**
   * Only delegates to the base class; unlike restoreAsync, it runs no layout query afterwards.
   */
  @Override
  public void restore(@NotNull DiagramBuilder builder) {
    super.restore(builder);
  }

  /**
   * Restores nodes' layout just like {@link #restoreAsync}, then collects the nodes and edges
   * that are in the graph but not in the snapshot.
   *
   * @return a future, complete on EDT.
   */
  @NotNull
  public CompletableFuture<Void> restoreLayoutingNewNodesAsync(@NotNull DiagramBuilder builder) {
    // The pair produced by doRestoreLayoutingNewNodesTo is dropped and the stage yields null on
    // the Futures.inEdt() executor, so callers learn only when the restore and the layout have
    // finished.
    CompletableFuture<Void> future = doRestoreLayoutingNewNodesTo(builder)
      .thenComposeAsync(newlyAddedElements ->
                          CompletableFuture.completedFuture(null), Futures.inEdt());
    //noinspection ConstantConditions
    return future;
  }

  /**
   * Performs the same actions as {@link #restoreLayoutingNewNodesAsync(DiagramBuilder)} with one difference:
   * returns the list of all elements that <b>had no layout recorded in the snapshot</b>.
   */
  @NotNull
  private CompletableFuture<Pair<List<Node>, List<Edge>>> doRestoreLayoutingNewNodesTo(@NotNull DiagramBuilder builder) {
    // The restore, including its animated layout, runs first, so the lookups below see the graph
    // after restoration.
    CompletableFuture<Pair<List<Node>, List<Edge>>> future =
      restoreAsync(builder)
        .thenApplyAsync(__ -> {
          // Keeps data-model nodes for which containsRecordFor is false and maps each to its graph
          // node; where builder.getNode returns null, the element is dropped rather than put into
          // the list.
          Stream<Node> newlyAddedNodes = builder.getDataModel().getNodes().stream()
            .filter(it -> !(containsRecordFor(it)))
            .map(builder::getNode)
            .filter(Objects::nonNull);

          // Edges go through the same filtering and mapping but are collected at once into their
          // own list, which becomes the second half of the pair.
          List<Edge> newlyAddedEdges = builder.getDataModel().getEdges().stream()
            .filter(it -> !(containsRecordFor(it)))
            .map(builder::getEdge)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

          // Group nodes are graph Nodes too, so they are appended after the plain nodes in the
          // first list. For example, 2 unrecorded nodes and 1 unrecorded group node give a first
          // list of size 3 with the group node last.
          Stream<Node> newlyAddedGroupNodes = builder.getDataModel().getGroupNodes().stream()
            .filter(it -> !(containsRecordFor(it)))
            .map(builder::getGroupNode)
            .filter(Objects::nonNull);

          return Pair.create(
            Stream.concat(newlyAddedNodes, newlyAddedGroupNodes).collect(Collectors.toList()),
            newlyAddedEdges
          );
        }, Futures.inEdt());

    //noinspection ConstantConditions
    return future;
  }

  /**
   * Builds, but does not run, a layout query that uses a partial layouter derived from the
   * presentation's current layouter. It is animated over 450 ms and uses FitContentOption.NEVER
   * rather than the BEFORE used by restoreAsync. The caller runs the returned params.
   */
  @RequiresEdt
  @NotNull
  private static GraphLayoutService.GraphLayoutQueryParams queryPartialLayout(@NotNull DiagramBuilder builder,
                                                                              @NotNull List<Node> nodesToLayout,
                                                                              @NotNull List<Edge> edgesToLayout) {
    // Runtime check behind @RequiresEdt: the method reads and marks the live graph, which it only
    // allows on the dispatch thread.
    ApplicationManager.getApplication().assertIsDispatchThread();
    GraphLayoutService layoutService = GraphLayoutService.getInstance();

    Layouter partialLayouter = layoutService.getPartialLayouter(builder.getPresentationModel().getSettings().getCurrentLayouter(), false);
    // The marking is stored on the graph itself, so it is done before the query is built and run;
    // this is how the given nodes and edges are singled out for the partial layouter.
    layoutService.markElementsForPartialLayout(builder.getGraph(), nodesToLayout, edgesToLayout);

    //noinspection ConstantConditions
    return layoutService
      .queryLayout(builder.getGraphBuilder())
      .withLayouter(partialLayouter)
      .animated()
      .withAnimationDuration(450)
      .withFitContent(GraphLayoutService.GraphLayoutQueryParams.FitContentOption.NEVER);
  }

  /**
   * Singleton factory that pairs each element kind with the makeSnapshot method of its record
   * class; these are used through the inherited myNodeSnapshotFactory, myEdgeSnapshotFactory and
   * myGroupNodeSnapshotFactory.
   */
  public static final class Factory extends
                                    DiagramGraphElementsParamsSnapshot.Factory<DiagramLayoutSnapshot,
                                                                               NodeLayoutSnapshot,
                                                                               EdgeLayoutSnapshot,
                                                                               GroupNodeLayoutSnapshot> {
    /**
     * Created eagerly when the class is initialised; the method references compile because private
     * members of nested classes are accessible within the enclosing class.
     */
    @NotNull
    private static final Factory INSTANCE = new Factory(NodeLayoutSnapshot::makeSnapshot,
                                                        EdgeLayoutSnapshot::makeSnapshot,
                                                        GroupNodeLayoutSnapshot::makeSnapshot);

    private Factory(@NotNull DiagramNodesParamSnapshot.NodeParamSnapshotFactory<NodeLayoutSnapshot> nodeParamSnapshotFactory,
                    @NotNull DiagramEdgesParamSnapshot.EdgeParamSnapshotFactory<EdgeLayoutSnapshot> edgeParamSnapshotFactory,
                    @NotNull DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshotFactory<GroupNodeLayoutSnapshot> groupNodeParamSnapshotFactory) {
      super(nodeParamSnapshotFactory, edgeParamSnapshotFactory, groupNodeParamSnapshotFactory);
    }

    @NotNull
    public static Factory getInstance() {
      return INSTANCE;
    }

    /**
     * Captures nodes, then edges, then group nodes from the builder's current graph, and returns a
     * new snapshot on each call.
     */
    @Override
    public @NotNull DiagramLayoutSnapshot makeSnapshot(@NotNull DiagramBuilder builder) {
      return new DiagramLayoutSnapshot(myNodeSnapshotFactory.makeSnapshot(builder),
                                       myEdgeSnapshotFactory.makeSnapshot(builder),
                                       myGroupNodeSnapshotFactory.makeSnapshot(builder));
    }
  }

  /**
   * Value record of one node's position: the X and Y read from its NodeLayout.
   */
  @Immutable
  public static final class NodeLayoutSnapshot implements DiagramNodesParamSnapshot.NodeParamSnapshot {
    private final double myX;
    private final double myY;

    private NodeLayoutSnapshot(double x, double y) {
      myX = x;
      myY = y;
    }

    /**
     * builder.getNode(node) must resolve to a node present in the graph, since its layout is read
     * and used without a null check.
     */
    @NotNull
    private static NodeLayoutSnapshot makeSnapshot(@NotNull DiagramBuilder builder,
                                                   @NotNull DiagramNode<?> node) {
      NodeLayout nodeLayout = builder.getGraph().getNodeLayout(builder.getNode(node));
      return new NodeLayoutSnapshot(nodeLayout.getX(), nodeLayout.getY());
    }

    @Override
    public void restoreTo(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node) {
      // Writes back the same X/Y pair that makeSnapshot read, so capturing and then restoring
      // leaves an unmoved node where it was.
      builder.getGraph().setLocation(builder.getNode(node), myX, myY);
    }

    /**
     * Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, which matches the
     * boxed Double hashing in Objects.hash, so equal records always hash alike.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      NodeLayoutSnapshot snapshot = (NodeLayoutSnapshot)o;
      return Double.compare(snapshot.myX, myX) == 0 &&
             Double.compare(snapshot.myY, myY) == 0;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myX, myY);
    }

    @Override
    public String toString() {
      return "NodeLayoutSnapshot{" +
             "myX=" + myX +
             ", myY=" + myY +
             '}';
    }
  }

  /**
   * Value record of an edge's geometry: source point, target point, and the ordered intermediate
   * path points.
   */
  @Immutable
  public static final class EdgeLayoutSnapshot implements DiagramEdgesParamSnapshot.EdgeParamSnapshot {
    private final @NotNull Point2D.Double mySourcePoint;
    private final @NotNull Point2D.Double myTargetPoint;
    private final @NotNull List<Point2D.Double> myPathPoints;

    private EdgeLayoutSnapshot(@NotNull Point2D.Double sourcePoint,
                               @NotNull Point2D.Double targetPoint,
                               @NotNull List<Point2D.Double> pathPoints) {
      mySourcePoint = sourcePoint;
      myTargetPoint = targetPoint;
      myPathPoints = pathPoints;
    }

    /**
     * Copies each YPoint into a fresh Point2D.Double, so the record holds its own coordinates;
     * path points are read by index from 0 to pointCount() - 1, which keeps their order.
     */
    @NotNull
    private static EdgeLayoutSnapshot makeSnapshot(@NotNull DiagramBuilder builder,
                                                   @NotNull DiagramEdge<?> edge) {
      EdgeLayout edgeLayout = builder.getGraph().getEdgeLayout(builder.getEdge(edge));
      YPoint sourcePoint = edgeLayout.getSourcePoint();
      YPoint targetPoint = edgeLayout.getTargetPoint();

      List<Point2D.Double> pathPoints = new ArrayList<>();
      for (int i = 0; i < edgeLayout.pointCount(); i++) {
        YPoint p = edgeLayout.getPoint(i);
        pathPoints.add(new Point2D.Double(p.getX(), p.getY()));
      }

      return new EdgeLayoutSnapshot(new Point2D.Double(sourcePoint.getX(), sourcePoint.getY()),
                                    new Point2D.Double(targetPoint.getX(), targetPoint.getY()),
                                    pathPoints);
    }

    @Override
    public void restoreTo(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge) {
      EdgeLayout edgeLayout = builder.getGraph().getEdgeLayout(builder.getEdge(edge));

      // Existing points are cleared first. Without this, the recorded points would be appended to
      // whatever the edge has now; for example, 2 current plus 3 recorded would give 5.
      edgeLayout.clearPoints();
      edgeLayout.setSourcePoint(GraphManager.getGraphManager().createYPoint(mySourcePoint.x, mySourcePoint.y));
      edgeLayout.setTargetPoint(GraphManager.getGraphManager().createYPoint(myTargetPoint.x, myTargetPoint.y));

      // Re-adding in list order rebuilds the recorded path; an empty list leaves the edge with no
      // intermediate points.
      for (Point2D.Double point : myPathPoints) {
        edgeLayout.addPoint(point.x, point.y);
      }
    }

    /**
     * Compares all three components; List.equals makes the order of path points significant.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      EdgeLayoutSnapshot snapshot = (EdgeLayoutSnapshot)o;
      return mySourcePoint.equals(snapshot.mySourcePoint) &&
             myTargetPoint.equals(snapshot.myTargetPoint) &&
             myPathPoints.equals(snapshot.myPathPoints);
    }

    @Override
    public int hashCode() {
      return Objects.hash(mySourcePoint, myTargetPoint, myPathPoints);
    }

    @Override
    public String toString() {
      return "EdgeLayoutSnapshot{" +
             "mySourcePoint=" + mySourcePoint +
             ", myTargetPoint=" + myTargetPoint +
             ", myPathPoints=" + myPathPoints +
             '}';
    }
  }

  /**
   * Same position record as NodeLayoutSnapshot, but for a group node, which is looked up through
   * getGroupNode with a NodeGroupDescriptor.
   */
  @Immutable
  public static final class GroupNodeLayoutSnapshot implements DiagramGroupNodesParamSnapshot.GroupNodeParamSnapshot {
    private final double myX;
    private final double myY;

    private GroupNodeLayoutSnapshot(double x, double y) {
      myX = x;
      myY = y;
    }

    private static GroupNodeLayoutSnapshot makeSnapshot(@NotNull DiagramBuilder builder,
                                                        @NotNull NodeGroupDescriptor node) {
      NodeLayout nodeLayout = builder.getGraph().getNodeLayout(builder.getGroupNode(node));
      return new GroupNodeLayoutSnapshot(nodeLayout.getX(), nodeLayout.getY());
    }

    @Override
    public void restoreTo(@NotNull DiagramBuilder builder, @NotNull NodeGroupDescriptor node) {
      // Restores the X/Y pair read by makeSnapshot to the group node that builder.getGroupNode
      // resolves.
      builder.getGraph().setLocation(builder.getGroupNode(node), myX, myY);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      GroupNodeLayoutSnapshot snapshot = (GroupNodeLayoutSnapshot)o;
      return Double.compare(snapshot.myX, myX) == 0 &&
             Double.compare(snapshot.myY, myY) == 0;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myX, myY);
    }

    @Override
    public String toString() {
      return "GroupNodeLayoutSnapshot{" +
             "myX=" + myX +
             ", myY=" + myY +
             '}';
    }
  }
}
