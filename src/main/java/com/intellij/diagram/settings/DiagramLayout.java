/*
 * Lists the layout algorithms a diagram can use and converts between them and graph layouter
 * objects in both directions. getLayouter and getPredefinedLayouter turn a constant into a
 * layouter obtained from GraphLayoutService, while from and getCurrentLayout classify an existing
 * layouter back into a constant by its runtime type. CUSTOM stands apart: its layouter comes from
 * the diagram provider's extras, and getPredefinedLayouter rejects it. Text conversions build
 * bundle-based display names and parse either display names or constant names, falling back to
 * HIERARCHIC on anything unrecognised.
 */
package com.intellij.diagram.settings;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.graph.layout.ComponentLayouter;
import com.intellij.openapi.graph.layout.Layouter;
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
import com.intellij.openapi.graph.services.GraphLayoutService;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declaration order is the order values() returns, so fromLocalizedString returns the first
 * constant whose display name matches.
 */
public enum DiagramLayout {
  CUSTOM,
  COMPACT_ORTHOGONAL,
  COMPONENT,
  DIRECTED_ORTHOGONAL,
  HIERARCHIC,
  HIERARCHIC_COMPACT,
  ORTHOGONAL_GROUPS,
  CHANNEL,
  SERIES_PARALLEL,
  CIRCULAR,
  CIRCULAR_EDGE_BUNDLED,
  RADIAL,
  RADIAL_EDGE_BUNDLED,
  SINGLE_CYCLE,
  AR_TREE,
  BALLOON,
  BALLOON_EDGE_BUNDLED,
  FAMILY_TREE,
  GENERIC_TREE,
  HV_TREE,
  RANDOM,
  ORGANIC,
  ORGANIC_EDGE_BUNDLED;
 
  @NotNull
  public static DiagramLayout getDefault() {
    // HIERARCHIC is the fallback for null or unknown names and for layouters that from cannot
    // classify.
    return HIERARCHIC;
  }

  @NotNull
  public static DiagramLayout getCurrentLayout(@NotNull DiagramBuilder builder) {
    GraphSettings graphSettings = (GraphSettings)builder.getPresentationModel().getSettings();
    Layouter currentLayouter = graphSettings.getCurrentLayouter();
    //noinspection ConstantConditions
    Layouter customLayouter = builder.getProvider().getExtras().getCustomLayouter(graphSettings, builder.getProject());
    // CUSTOM is checked before from because the provider's layouter may also be an instance of a
    // predefined type and would otherwise be reported under that name; the test uses exact class
    // equality, so a layouter of a subclass of the custom class goes to from instead.
    if (customLayouter != null && currentLayouter.getClass() == customLayouter.getClass()) return CUSTOM;
    return from(currentLayouter);
  }

  @NotNull
  public static DiagramLayout from(@NotNull final Layouter layouter) {
    // Checks run in order and the first match wins, so a layouter matching several types takes the
    // earliest constant; an object that is both an OrganicEdgeRouter and an OrganicLayouter yields
    // ORGANIC_EDGE_BUNDLED because the router check comes first.
    if (layouter instanceof CompactOrthogonalLayouter) return COMPACT_ORTHOGONAL;
    if (layouter instanceof ComponentLayouter) return COMPONENT;
    if (layouter instanceof DirectedOrthogonalLayouter) return DIRECTED_ORTHOGONAL;
    if (layouter instanceof HierarchicGroupLayouter) return HIERARCHIC;
    if (layouter instanceof IncrementalHierarchicLayouter) return HIERARCHIC_COMPACT;
    if (layouter instanceof OrthogonalGroupLayouter) return ORTHOGONAL_GROUPS;
    if (layouter instanceof ChannelEdgeRouter) return CHANNEL;
    if (layouter instanceof SeriesParallelLayouter) return SERIES_PARALLEL;
    // Circular and radial layouters share a type with their edge-bundled variants, so the bundled
    // flag of the default bundle descriptor picks between the two constants.
    if (layouter instanceof CircularLayouter) return ((CircularLayouter)layouter).getEdgeBundling().getDefaultBundleDescriptor().isBundled() ? CIRCULAR_EDGE_BUNDLED : CIRCULAR;
    if (layouter instanceof RadialLayouter) return ((RadialLayouter)layouter).getEdgeBundling().getDefaultBundleDescriptor().isBundled() ? RADIAL_EDGE_BUNDLED : RADIAL;
    if (layouter instanceof SingleCycleLayouter) return SINGLE_CYCLE;
    if (layouter instanceof ARTreeLayouter) return AR_TREE;
    // Every BalloonLayouter maps to BALLOON; from never returns BALLOON_EDGE_BUNDLED.
    if (layouter instanceof BalloonLayouter) return BALLOON;
    if (layouter instanceof FamilyTreeLayouter) return FAMILY_TREE;
    if (layouter instanceof GenericTreeLayouter) return GENERIC_TREE;
    if (layouter instanceof HVTreeLayouter) return HV_TREE;
    if (layouter instanceof RandomLayouter) return RANDOM;
    if (layouter instanceof OrganicEdgeRouter) return ORGANIC_EDGE_BUNDLED;
    if (layouter instanceof OrganicLayouter) return ORGANIC;
    // Unmatched layouters map to HIERARCHIC, whose predefined layouter is the group layouter from
    // the switch's default branch.
    return HIERARCHIC;
  }

  @NotNull
  public Layouter getLayouter(@NotNull DiagramBuilder builder) {
    final GraphSettings settings = (GraphSettings)builder.getPresentationModel().getSettings();
    if (this == CUSTOM) {
      //noinspection ConstantConditions
      Layouter layouter = builder.getProvider().getExtras().getCustomLayouter(settings, builder.getProject());
      // Without a provider-supplied layouter, CUSTOM falls back to the same group layouter that
      // HIERARCHIC uses.
      return layouter == null ? GraphLayoutService.getInstance().getGroupLayouter() : layouter;
    }
    return getPredefinedLayouter(settings);
  }
  
  @NotNull
  public Layouter getPredefinedLayouter(@NotNull GraphSettings settings) {
    // HIERARCHIC has no case of its own and reaches the default branch, giving the group layouter,
    // whereas HIERARCHIC_COMPACT gets the plain hierarchic layouter; CUSTOM throws because only
    // getLayouter has the builder needed to ask the provider.
    return (Layouter)(switch (this) {
      case CUSTOM -> throw new IllegalArgumentException("Use getLayouter instead");
      case CHANNEL -> GraphLayoutService.getInstance().getChannelLayouter();
      case COMPACT_ORTHOGONAL -> GraphLayoutService.getInstance().getCompactOrthogonalLayouter();
      case COMPONENT -> GraphLayoutService.getInstance().getComponentLayouter();
      case DIRECTED_ORTHOGONAL -> GraphLayoutService.getInstance().getDirectedOrthogonalLayouter();
      case ORTHOGONAL_GROUPS -> GraphLayoutService.getInstance().getOrthogonalGroupLayouter();
      case SERIES_PARALLEL -> GraphLayoutService.getInstance().getSeriesParallelLayouter();
      case CIRCULAR -> GraphLayoutService.getInstance().getCircularLayouter();
      case CIRCULAR_EDGE_BUNDLED -> GraphLayoutService.getInstance().getEdgeBundledCircularLayouter();
      case RADIAL -> GraphLayoutService.getInstance().getRadialLayouter();
      case RADIAL_EDGE_BUNDLED -> GraphLayoutService.getInstance().getEdgeBundledRadialLayouter();
      case SINGLE_CYCLE -> GraphLayoutService.getInstance().getSingleCycleLayouter();
      case AR_TREE -> GraphLayoutService.getInstance().getARTreeLayouter();
      case BALLOON -> GraphLayoutService.getInstance().getBalloonLayouter();
      case BALLOON_EDGE_BUNDLED -> GraphLayoutService.getInstance().getEdgeBundledBalloonLayouter();
      case FAMILY_TREE -> GraphLayoutService.getInstance().getFamilyTreeLayouter();
      case GENERIC_TREE -> GraphLayoutService.getInstance().getGenericTreeLayouter();
      case HV_TREE -> GraphLayoutService.getInstance().getHVTreeLayouter();
      case RANDOM -> GraphLayoutService.getInstance().getRandomLayouter();
      case ORGANIC -> GraphLayoutService.getInstance().getOrganicLayouter();
      case ORGANIC_EDGE_BUNDLED -> GraphLayoutService.getInstance().getEdgeBundledOrganicLayouter();
      case HIERARCHIC_COMPACT -> GraphLayoutService.getInstance().getHierarchicLayouter();
      default -> GraphLayoutService.getInstance().getGroupLayouter();
    });
  }

  @NlsSafe
  public String getPresentableName() {
    // The bundle key is the lower-cased constant name with underscores turned into dots, e.g.
    // CIRCULAR_EDGE_BUNDLED becomes "diagram.layout.circular.edge.bundled".
    return DiagramBundle.message("diagram.layout." + StringUtil.toLowerCase(name()).replaceAll("_", "."));
  }

  @NotNull
  public static DiagramLayout fromLocalizedString(@Nullable final String name) {
    if (name == null) return getDefault();
    for (DiagramLayout layout : values()) {
      // Matching is against localized display names, so only text produced by getPresentableName
      // in the current locale is recognised; anything else returns the default.
      if (name.equals(layout.getPresentableName())) {
        return layout;
      }
    }
    return getDefault();
  }


  public static DiagramLayout fromString(final Object obj) {
    if (obj == null) return getDefault();
    String name = obj.toString();
    try {
      // The text is upper-cased and spaces become underscores before valueOf, so "single cycle"
      // yields SINGLE_CYCLE; valueOf throws IllegalArgumentException for names with no matching
      // constant, which is caught so the default is returned.
      return valueOf(StringUtil.toUpperCase(name).replaceAll(" ", "_"));
    }
    catch (IllegalArgumentException e) {
      return getDefault();
    }
  }
}
