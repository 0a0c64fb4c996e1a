// Stand-in for the host graph library's GraphEdgeRealizerService: the edge drawing styles and the label placements of edges.
package com.intellij.openapi.graph.services;

import com.intellij.openapi.graph.EdgeRealizerProvider;
import com.intellij.openapi.graph.layout.PreferredPlacementDescriptor;

public class GraphEdgeRealizerService {
  private static final GraphEdgeRealizerService INSTANCE = new GraphEdgeRealizerService();

  /**
   * Each of these providers is an empty anonymous object with no behavior of its own, so the six
   * edge styles differ here only by object identity; the library's service hands out providers
   * that build edges in the named style.
   */
  private final EdgeRealizerProvider myArc = new EdgeRealizerProvider() {};
  private final EdgeRealizerProvider myBezier = new EdgeRealizerProvider() {};
  private final EdgeRealizerProvider mySpline = new EdgeRealizerProvider() {};
  private final EdgeRealizerProvider myQuadCurve = new EdgeRealizerProvider() {};
  private final EdgeRealizerProvider myStraightPolyline = new EdgeRealizerProvider() {};
  private final EdgeRealizerProvider mySmoothedPolyline = new EdgeRealizerProvider() {};

  private final PreferredPlacementDescriptor myUpperSource = new PreferredPlacementDescriptor() {};
  private final PreferredPlacementDescriptor myBottomSource = new PreferredPlacementDescriptor() {};
  private final PreferredPlacementDescriptor myUpperCenter = new PreferredPlacementDescriptor() {};
  private final PreferredPlacementDescriptor myBottomCenter = new PreferredPlacementDescriptor() {};
  private final PreferredPlacementDescriptor myUpperTarget = new PreferredPlacementDescriptor() {};
  private final PreferredPlacementDescriptor myBottomTarget = new PreferredPlacementDescriptor() {};

  public static GraphEdgeRealizerService getInstance() {
    return INSTANCE;
  }

  public EdgeRealizerProvider getArcEdgeRealizerProvider() {
    return myArc;
  }

  public EdgeRealizerProvider getBezierEdgeRealizerProvider() {
    return myBezier;
  }

  public EdgeRealizerProvider getSplineEdgeRealizerProvider() {
    return mySpline;
  }

  public EdgeRealizerProvider getQuadCurveEdgeRealizerProvider() {
    return myQuadCurve;
  }

  public EdgeRealizerProvider getStraightPolylineEdgeRealizerProvider() {
    return myStraightPolyline;
  }

  public EdgeRealizerProvider getSmoothedPolylineEdgeRealizerProvider() {
    return mySmoothedPolyline;
  }

  public PreferredPlacementDescriptor getUpperSourceDescriptor() {
    return myUpperSource;
  }

  public PreferredPlacementDescriptor getBottomSourceDescriptor() {
    return myBottomSource;
  }

  public PreferredPlacementDescriptor getUpperCenterDescriptor() {
    return myUpperCenter;
  }

  public PreferredPlacementDescriptor getBottomCenterDescriptor() {
    return myBottomCenter;
  }

  public PreferredPlacementDescriptor getUpperTargetDescriptor() {
    return myUpperTarget;
  }

  public PreferredPlacementDescriptor getBottomTargetDescriptor() {
    return myBottomTarget;
  }
}
