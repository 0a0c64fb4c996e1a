// Stand-in for the host graph library's CircularLayouter: one kind of layout, with or without bundled edges; no layout is computed here.
package com.intellij.openapi.graph.layout.circular;

import com.intellij.openapi.graph.layout.EdgeBundling;
import com.intellij.openapi.graph.layout.Layouter;

public class CircularLayouter implements Layouter {
  private final EdgeBundling myEdgeBundling;

  public CircularLayouter(boolean bundled) {
    myEdgeBundling = new EdgeBundling(bundled);
  }

  public EdgeBundling getEdgeBundling() {
    return myEdgeBundling;
  }
}
