// Stand-in for the host graph library's RadialLayouter: one kind of layout, with or without bundled edges; no layout is computed here.
package com.intellij.openapi.graph.layout.radial;

import com.intellij.openapi.graph.layout.EdgeBundling;
import com.intellij.openapi.graph.layout.Layouter;

public class RadialLayouter implements Layouter {
  private final EdgeBundling myEdgeBundling;

  public RadialLayouter(boolean bundled) {
    myEdgeBundling = new EdgeBundling(bundled);
  }

  public EdgeBundling getEdgeBundling() {
    return myEdgeBundling;
  }
}
