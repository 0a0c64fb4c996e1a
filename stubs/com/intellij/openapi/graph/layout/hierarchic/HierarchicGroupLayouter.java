// Stand-in for the host graph library's HierarchicGroupLayouter: one kind of layout, with its settings kept; no layout is computed here.
package com.intellij.openapi.graph.layout.hierarchic;

import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.OrientationLayouter;

public class HierarchicGroupLayouter implements Layouter {
  private OrientationLayouter myOrientationLayouter;
  private Layerer myLayerer;
  private double myMinimalNodeDistance;
  private double myMinimalLayerDistance;

  public OrientationLayouter getOrientationLayouter() {
    return myOrientationLayouter;
  }

  public void setOrientationLayouter(OrientationLayouter orientationLayouter) {
    myOrientationLayouter = orientationLayouter;
  }

  public Layerer getLayerer() {
    return myLayerer;
  }

  public void setLayerer(Layerer layerer) {
    myLayerer = layerer;
  }


  public void setMinimalNodeDistance(double distance) {
    myMinimalNodeDistance = distance;
  }


  public void setMinimalLayerDistance(double distance) {
    myMinimalLayerDistance = distance;
  }
}
