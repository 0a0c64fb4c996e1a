/*
 * Application-level contract for graph analyses on diagrams, obtained through getInstance. The
 * methods that take a data view or model return their results directly. The methods that take a
 * builder return CompletableFutures. Path, neighbourhood and cycle searches take a
 * PathFindingParams that bundles the two end nodes with a PathDirection and a PathFilter.
 * Centrality and clustering take a CentralityMeasureType or ClusteringType subclass whose fields
 * carry the options, and CommonGraphCharacteristics holds the summary result.
 */
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramDataView;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.graph.Graph;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Graph algorithms over the nodes and edges of a diagram: paths, neighbourhoods, cycles, characteristics,
 * centrality and clustering.
 */
public interface DiagramAlgorithmsService {
  /**
   * Looks the implementation up as an application service on every call; the interface itself
   * keeps no state.
   */
  static @NotNull DiagramAlgorithmsService getInstance() {
    return ApplicationManager.getApplication().getService(DiagramAlgorithmsService.class);
  }

  <T> @NotNull Graph<DiagramNode<T>> toDirectedGraph(@NotNull DiagramDataView<T> diagramDataView);

  <T> @NotNull Graph<DiagramNode<T>> toUndirectedGraph(@NotNull DiagramDataView<T> diagramDataView);

  <T> @NotNull Set<DiagramEdge<T>> getPathsFromRoot(@NotNull DiagramNode<T> root,
                                                    @NotNull Collection<DiagramNode<?>> toNodes,
                                                    @NotNull DiagramDataView<T> dataModel);

  <T> @NotNull Set<DiagramEdge<T>> getPathsFromRoot(@NotNull DiagramNode<T> root,
                                                    @NotNull Collection<DiagramNode<?>> toNodes,
                                                    @NotNull DiagramDataView<T> dataModel,
                                                    @NotNull PathDirection directionWrtRoot);

  <T> @NotNull Set<DiagramNode<T>> collectNodes(@NotNull Collection<DiagramEdge<T>> pathEdges);

  <T> void removeNonSelectedDependencies(@NotNull DiagramDataModel<T> diagramDataModel);

  <T> void removeNonSelectedDependencies(@NotNull DiagramDataView<T> diagramDataView, @SuppressWarnings("rawtypes") @NotNull List<? extends DiagramNode> selectedNodes);

  /**
   * The result is a Set, so a node lying on several paths appears in it only once.
   */
  @NotNull
  CompletableFuture<Set<DiagramNode<?>>> findNodesWhichBelongToAnyPathBetweenTwoNodesAsync(@NotNull DiagramBuilder builder,
                                                                                           @NotNull PathFindingParams requestParams);

  /**
   * Delivers just the set of nodes, not the paths that reached them.
   */
  @NotNull
  CompletableFuture<Set<DiagramNode<?>>> findNodeNeighbourhoodAsync(@NotNull DiagramBuilder builder, @NotNull PathFindingParams requestParams);

  /**
   * Each cycle comes back as a List of nodes inside a Set, so two lists with equal elements in
   * equal order are kept only once.
   */
  @NotNull
  CompletableFuture<Set<List<DiagramNode<?>>>> findAllSimpleCyclesAsync(@NotNull DiagramBuilder builder, @NotNull PathFindingParams requestParams);

  /**
   * Takes no request: the whole graph of the builder is summarised into one
   * CommonGraphCharacteristics.
   */
  @NotNull
  CompletableFuture<CommonGraphCharacteristics> computeCommonGraphCharacteristicsAsync(@NotNull DiagramBuilder builder);

  /**
   * Gives a Double per node in a map; the CentralityMeasureType subclass and its flags choose the
   * measure.
   */
  @NotNull
  CompletableFuture<Map<DiagramNode<?>, Double>> measureCentralityAsync(@NotNull DiagramBuilder builder, @NotNull CentralityMeasureType type);

  /**
   * Gives an Integer per node in a map, chosen by the ClusteringType subclass and its parameters.
   */
  @NotNull
  CompletableFuture<Map<DiagramNode<?>, Integer>> runAutoClusteringAsync(@NotNull DiagramBuilder builder, @NotNull ClusteringType type);

  /**
   * Which way paths may follow the edges, relative to the source node.
   */
  enum PathDirection {
    /**
     * The three DIRECTED values keep edge orientation and differ in which way it may be travelled;
     * UNDIRECTED ignores orientation.
     */
    DIRECTED_SOURCE_TO_TARGET, DIRECTED_TARGET_TO_SOURCE, DIRECTED_BOTH, UNDIRECTED
  }

  /**
   * Which of the found paths (or cycles) are kept.
   */
  abstract class PathFilter {
    /**
     * The class is stateless, and its private constructor leaves one shared instance that every
     * caller gets from getInstance().
     */
    public static final class All extends PathFilter {
      private static final All INSTANCE = new All();

      private All() {
      }

      public static @NotNull All getInstance() {
        return INSTANCE;
      }
    }

    /**
     * At most {@code bound} shortest paths, or nodes at most {@code bound} steps away.
     */
    public static final class KShortest extends PathFilter {
      private final int myBound;

      /**
       * The bound is stored as given; zero or negative values are not rejected here.
       */
      public KShortest(int bound) {
        myBound = bound;
      }

      public int getBound() {
        return myBound;
      }
    }

    public static final class ContainingAllControlPoints extends PathFilter {
      private final @NotNull List<DiagramNode<?>> myControlPoints;

      public ContainingAllControlPoints(@NotNull List<? extends DiagramNode<?>> controlPoints) {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // leak in; a null element throws NullPointerException.
        myControlPoints = List.copyOf(controlPoints);
      }

      public @NotNull List<DiagramNode<?>> getControlPoints() {
        return myControlPoints;
      }
    }

    public static final class ContainingAnyControlPoints extends PathFilter {
      private final @NotNull List<DiagramNode<?>> myControlPoints;

      public ContainingAnyControlPoints(@NotNull List<? extends DiagramNode<?>> controlPoints) {
        // Same copying rules as ContainingAllControlPoints; the two classes differ only by type.
        myControlPoints = List.copyOf(controlPoints);
      }

      public @NotNull List<DiagramNode<?>> getControlPoints() {
        return myControlPoints;
      }
    }
  }

  /**
   * The request of a path search: its end nodes, the direction and the filter; the dialogs edit it.
   */
  final class PathFindingParams {
    /**
     * Source and target are fixed when the request is made; only the direction and the filter can
     * be changed afterwards.
     */
    private final @NotNull DiagramNode<Object> mySource;
    private final @NotNull DiagramNode<Object> myTarget;
    private @NotNull PathDirection myPathDirection;
    private @NotNull PathFilter myPathFilter;

    /**
     * The unchecked casts only change the static type to DiagramNode<Object>; generics are erased,
     * so no runtime check happens and a node of any element type is accepted.
     */
    @SuppressWarnings("unchecked")
    public PathFindingParams(@NotNull DiagramNode<?> source,
                             @NotNull DiagramNode<?> target,
                             @NotNull PathDirection pathDirection,
                             @NotNull PathFilter pathFilter) {
      mySource = (DiagramNode<Object>)source;
      myTarget = (DiagramNode<Object>)target;
      myPathDirection = pathDirection;
      myPathFilter = pathFilter;
    }

    public @NotNull DiagramNode<Object> getSource() {
      return mySource;
    }

    public @NotNull DiagramNode<Object> getTarget() {
      return myTarget;
    }

    public @NotNull PathDirection getPathDirection() {
      return myPathDirection;
    }

    /**
     * Changes the request in place, so every holder of this object sees the new direction.
     */
    public void setPathDirection(@NotNull PathDirection pathDirection) {
      myPathDirection = pathDirection;
    }

    public @NotNull PathFilter getPathFilter() {
      return myPathFilter;
    }

    /**
     * Like setPathDirection, this replaces the filter for every holder; the filter objects
     * themselves have no setters.
     */
    public void setPathFilter(@NotNull PathFilter pathFilter) {
      myPathFilter = pathFilter;
    }
  }

  /**
   * How the importance of a node is measured.
   */
  abstract class CentralityMeasureType {
    /**
     * The two flags choose whether incoming edges, outgoing edges or both are counted; both false
     * is not rejected here.
     */
    public static final class DegreeCentrality extends CentralityMeasureType {
      private final boolean myConsiderIncomingEdges;
      private final boolean myConsiderOutgoingEdges;

      public DegreeCentrality(boolean considerIncomingEdges, boolean considerOutgoingEdges) {
        myConsiderIncomingEdges = considerIncomingEdges;
        myConsiderOutgoingEdges = considerOutgoingEdges;
      }

      public boolean isConsiderIncomingEdges() {
        return myConsiderIncomingEdges;
      }

      public boolean isConsiderOutgoingEdges() {
        return myConsiderOutgoingEdges;
      }
    }

    /**
     * Shared base for the measures that can either respect or ignore edge direction; it adds
     * nothing beyond holding that flag.
     */
    public abstract static class DirectedMeasure extends CentralityMeasureType {
      private final boolean myConsiderEdgeDirections;

      protected DirectedMeasure(boolean considerEdgeDirections) {
        myConsiderEdgeDirections = considerEdgeDirections;
      }

      public boolean isConsiderEdgeDirections() {
        return myConsiderEdgeDirections;
      }
    }

    /**
     * GraphCentrality, NodeBetweenness and ClosenessCentrality carry no options beyond the
     * inherited direction flag; the class alone names the measure.
     */
    public static final class GraphCentrality extends DirectedMeasure {
      public GraphCentrality(boolean considerEdgeDirections) {
        super(considerEdgeDirections);
      }
    }

    public static final class NodeBetweenness extends DirectedMeasure {
      public NodeBetweenness(boolean considerEdgeDirections) {
        super(considerEdgeDirections);
      }
    }

    public static final class ClosenessCentrality extends DirectedMeasure {
      public ClosenessCentrality(boolean considerEdgeDirections) {
        super(considerEdgeDirections);
      }
    }
  }

  /**
   * How nodes are put into clusters.
   */
  abstract class ClusteringType {
    /**
     * Has no parameters, so any two instances carry the same request.
     */
    public static final class Biconnected extends ClusteringType {
    }

    public static final class EdgeBetweenness extends ClusteringType {
      private final double myQualityTimeRatio;

      /**
       * The ratio is stored as given, with no range check.
       */
      public EdgeBetweenness(double qualityTimeRatio) {
        myQualityTimeRatio = qualityTimeRatio;
      }

      public double getQualityTimeRatio() {
        return myQualityTimeRatio;
      }
    }

    public static final class KMeans extends ClusteringType {
      private final int myK;

      /**
       * k is stored as given; zero or negative values are not rejected here.
       */
      public KMeans(int k) {
        myK = k;
      }

      public int getK() {
        return myK;
      }
    }
  }

  /**
   * Counts and properties of a diagram's graph.
   */
  final class CommonGraphCharacteristics {
    /**
     * Holds results only: nothing here derives or cross-checks the values, so a producer could set
     * tree to true and connected to false without complaint.
     */
    private final int myNodeCount;
    private final int myEdgeCount;
    private final double myAverageDegree;
    private final double myDensity;
    private final boolean myContainsSelfLoops;
    private final boolean mySimple;
    private final boolean myContainsMultipleEdges;
    private final boolean myConnected;
    private final boolean myBiconnected;
    private final boolean myStronglyConnected;
    private final boolean myAcyclic;
    private final boolean myBipartite;
    private final boolean myPlanar;
    private final boolean myForest;
    private final boolean myTree;

    /**
     * Fifteen positional parameters, eleven of them booleans in a row, so swapping two flags still
     * compiles; callers must keep their argument order in step with this list.
     */
    public CommonGraphCharacteristics(int nodeCount, int edgeCount, double averageDegree, double density,
                                      boolean containsSelfLoops, boolean simple, boolean containsMultipleEdges,
                                      boolean connected, boolean biconnected, boolean stronglyConnected,
                                      boolean acyclic, boolean bipartite, boolean planar, boolean forest, boolean tree) {
      myNodeCount = nodeCount;
      myEdgeCount = edgeCount;
      myAverageDegree = averageDegree;
      myDensity = density;
      myContainsSelfLoops = containsSelfLoops;
      mySimple = simple;
      myContainsMultipleEdges = containsMultipleEdges;
      myConnected = connected;
      myBiconnected = biconnected;
      myStronglyConnected = stronglyConnected;
      myAcyclic = acyclic;
      myBipartite = bipartite;
      myPlanar = planar;
      myForest = forest;
      myTree = tree;
    }

    public int getNodeCount() {
      return myNodeCount;
    }

    public int getEdgeCount() {
      return myEdgeCount;
    }

    /**
     * Stored as passed in and never computed here; for example, an undirected graph with 4 nodes
     * and 6 edges has an average degree of 2·6/4 = 3 under the usual definition.
     */
    public double getAverageDegree() {
      return myAverageDegree;
    }

    public double getDensity() {
      return myDensity;
    }

    public boolean isContainsSelfLoops() {
      return myContainsSelfLoops;
    }

    public boolean isSimple() {
      return mySimple;
    }

    public boolean isContainsMultipleEdges() {
      return myContainsMultipleEdges;
    }

    public boolean isConnected() {
      return myConnected;
    }

    public boolean isBiconnected() {
      return myBiconnected;
    }

    public boolean isStronglyConnected() {
      return myStronglyConnected;
    }

    public boolean isAcyclic() {
      return myAcyclic;
    }

    public boolean isBipartite() {
      return myBipartite;
    }

    public boolean isPlanar() {
      return myPlanar;
    }

    public boolean isForest() {
      return myForest;
    }

    public boolean isTree() {
      return myTree;
    }
  }
}
