// Stand-in for the host graph library's GraphLayoutService: gives layouters and runs layouts; no layout engine is here, so a layout query only completes.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.layout.ComponentLayouter;
import com.intellij.openapi.graph.layout.circular.CircularLayouter;
import com.intellij.openapi.graph.layout.circular.SingleCycleLayouter;
import com.intellij.openapi.graph.layout.genealogy.FamilyTreeLayouter;
import com.intellij.openapi.graph.layout.hierarchic.HierarchicGroupLayouter;
import com.intellij.openapi.graph.layout.hierarchic.IncrementalHierarchicLayouter;
import com.intellij.openapi.graph.layout.organic.OrganicLayouter;
import com.intellij.openapi.graph.layout.orthogonal.CompactOrthogonalLayouter;
import com.intellij.openapi.graph.layout.orthogonal.DirectedOrthogonalLayouter;
import com.intellij.openapi.graph.layout.orthogonal.OrthogonalGroupLayouter;
import com.intellij.openapi.graph.layout.radial.RadialLayouter;
import com.intellij.openapi.graph.layout.random.RandomLayouter;
import com.intellij.openapi.graph.layout.router.ChannelEdgeRouter;
import com.intellij.openapi.graph.layout.router.OrganicEdgeRouter;
import com.intellij.openapi.graph.layout.seriesparallel.SeriesParallelLayouter;
import com.intellij.openapi.graph.layout.tree.ARTreeLayouter;
import com.intellij.openapi.graph.layout.tree.BalloonLayouter;
import com.intellij.openapi.graph.layout.tree.GenericTreeLayouter;
import com.intellij.openapi.graph.layout.tree.HVTreeLayouter;
import com.intellij.openapi.graph.layout.labeling.GreedyMISLabeling;
import com.intellij.openapi.graph.layout.router.OrthogonalEdgeRouter;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.view.Graph2D;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class GraphLayoutService {
  private static final GraphLayoutService INSTANCE = new GraphLayoutService();

  public static GraphLayoutService getInstance() {
    return INSTANCE;
  }

  public Layouter getChannelLayouter() {
    return new ChannelEdgeRouter();
  }

  public Layouter getCompactOrthogonalLayouter() {
    return new CompactOrthogonalLayouter();
  }

  public Layouter getComponentLayouter() {
    return new ComponentLayouter();
  }

  public Layouter getDirectedOrthogonalLayouter() {
    return new DirectedOrthogonalLayouter();
  }

  public Layouter getOrthogonalGroupLayouter() {
    return new OrthogonalGroupLayouter();
  }

  public Layouter getSeriesParallelLayouter() {
    return new SeriesParallelLayouter();
  }

  public Layouter getCircularLayouter() {
    return new CircularLayouter(false);
  }

  public Layouter getEdgeBundledCircularLayouter() {
    return new CircularLayouter(true);
  }

  public Layouter getRadialLayouter() {
    return new RadialLayouter(false);
  }

  public Layouter getEdgeBundledRadialLayouter() {
    return new RadialLayouter(true);
  }

  public Layouter getSingleCycleLayouter() {
    return new SingleCycleLayouter();
  }

  public Layouter getARTreeLayouter() {
    return new ARTreeLayouter();
  }

  public Layouter getBalloonLayouter() {
    return new BalloonLayouter();
  }

  public Layouter getEdgeBundledBalloonLayouter() {
    return new BalloonLayouter();
  }

  public Layouter getFamilyTreeLayouter() {
    return new FamilyTreeLayouter();
  }

  public Layouter getRandomLayouter() {
    return new RandomLayouter();
  }

  public Layouter getOrganicLayouter() {
    return new OrganicLayouter();
  }

  public Layouter getEdgeBundledOrganicLayouter() {
    return new OrganicEdgeRouter();
  }

  public Layouter getHierarchicLayouter() {
    return new IncrementalHierarchicLayouter();
  }

  public Layouter getGroupLayouter() {
    return new HierarchicGroupLayouter();
  }

  public Layouter getHierarchicGroupBfsLayeredLayouter() {
    return new HierarchicGroupLayouter();
  }

  public Layouter getOrthogonalRemovingOverlapsLayouter() {
    return new OrthogonalGroupLayouter();
  }

  public Layouter getOrthogonalCompactingLayouter() {
    return new CompactOrthogonalLayouter();
  }

  public Layouter getGenericTreeLayouter() {
    return new GenericTreeLayouter();
  }

  public Layouter getHVTreeLayouter() {
    return new HVTreeLayouter();
  }

  public Layouter getOrthogonalEdgeRouter() {
    return new OrthogonalEdgeRouter();
  }

  public Layouter getBusOrthogonalEdgeRouter() {
    return new OrthogonalEdgeRouter();
  }

  public Layouter getOrganicEdgeRouter() {
    return new OrganicEdgeRouter();
  }

  public Layouter getEdgeLabelingLayouter() {
    return new GreedyMISLabeling();
  }

  /**
   * A layouter that only tidies the current positions; no layout engine is here, so the orthogonal group layouter.
   */
  public Layouter getPolishingCurrentLayoutLayouter(GraphBuilder<?, ?> builder, boolean compacting) {
    return compacting ? new CompactOrthogonalLayouter() : new OrthogonalGroupLayouter();
  }

  /**
   * The layouters here carry no settings, so there is no labeling to switch.
   */
  public void setEdgeLabeling(Layouter layouter, boolean state) {
  }

  public boolean doesSupportEdgeMerging(Layouter layouter) {
    return layouter instanceof IncrementalHierarchicLayouter || layouter instanceof HierarchicGroupLayouter;
  }

  public boolean doesSupportLayoutOrientation(Layouter layouter) {
    return layouter instanceof IncrementalHierarchicLayouter || layouter instanceof HierarchicGroupLayouter ||
           layouter instanceof GenericTreeLayouter || layouter instanceof HVTreeLayouter || layouter instanceof SeriesParallelLayouter;
  }

  public boolean doesImplyOrganicEdgeRouting(Layouter layouter) {
    return layouter instanceof OrganicLayouter || layouter instanceof OrganicEdgeRouter;
  }

  public Layouter getEdgeRouterForLayouter(Layouter layouter) {
    if (doesImplyOrthogonalEdgeRouting(layouter)) return new OrthogonalEdgeRouter();
    if (doesImplyOrganicEdgeRouting(layouter)) return new OrganicEdgeRouter();
    return null;
  }

  public boolean isEdgeRouter(Layouter layouter) {
    return layouter instanceof OrthogonalEdgeRouter || layouter instanceof OrganicEdgeRouter || layouter instanceof ChannelEdgeRouter;
  }

  public boolean doesImplyOrthogonalEdgeRouting(Layouter layouter) {
    return layouter instanceof CompactOrthogonalLayouter || layouter instanceof DirectedOrthogonalLayouter ||
           layouter instanceof OrthogonalGroupLayouter || layouter instanceof ChannelEdgeRouter;
  }

  /**
   * The core layouter comes back unchanged and fromSketch is ignored in this stub, whereas the
   * library wraps the core in a partial layouter that lays out only the marked elements.
   */
  public Layouter getPartialLayouter(Layouter coreLayouter, boolean fromSketch) {
    return coreLayouter;
  }

  /**
   * Marks nothing in this stub; the library records the given nodes and edges on the graph so that
   * a partial layout touches only them.
   */
  public void markElementsForPartialLayout(Graph2D graph, List<Node> nodes, List<Edge> edges) {
  }

  /**
   * The builder is ignored here, and the query starts with no layouter, no animation, a duration
   * of zero and fit content set to NEVER.
   */
  public GraphLayoutQueryParams queryLayout(GraphBuilder<?, ?> builder) {
    return new GraphLayoutQueryParams();
  }

  public static class GraphLayoutQueryParams {
    private Layouter myLayouter;
    private boolean myAnimated;
    private int myAnimationDuration;
    private FitContentOption myFitContent = FitContentOption.NEVER;

    public enum FitContentOption { BEFORE, AFTER, NEVER }

    public GraphLayoutQueryParams withLayouter(Layouter layouter) {
      myLayouter = layouter;
      return this;
    }

    public GraphLayoutQueryParams animated() {
      myAnimated = true;
      return this;
    }

    public GraphLayoutQueryParams withAnimationDuration(int millis) {
      myAnimationDuration = millis;
      return this;
    }

    public GraphLayoutQueryParams withFitContent(FitContentOption option) {
      myFitContent = option;
      return this;
    }

    /**
     * Returns a future that is already complete and lays nothing out, unlike the library, which
     * runs the chosen layouter on the builder's graph and completes when that is done.
     */
    public CompletableFuture<Void> runAsync() {
      return CompletableFuture.completedFuture(null);
    }

    /**
     * Does nothing in this stub; the library runs the layout at once with the settings gathered by
     * the with and animated calls.
     */
    public void run() {
    }
  }
}
