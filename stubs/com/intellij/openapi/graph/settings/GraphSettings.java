// Stand-in for the host graph library's GraphSettings: the current layouter, edge style and orientation of a graph view.
package com.intellij.openapi.graph.settings;

import com.intellij.openapi.graph.EdgeRealizerProvider;
import com.intellij.openapi.graph.GraphLayoutOrientation;
import com.intellij.openapi.graph.layout.Layouter;

public interface GraphSettings {
  Layouter getCurrentLayouter();

  EdgeRealizerProvider getCurrentEdgeRealizerProvider();

  GraphLayoutOrientation getCurrentLayoutOrientation();
  /**
   * A fixed copy of the current values.
   */
  default GraphSettings copy() {
    Layouter layouter = getCurrentLayouter();
    EdgeRealizerProvider edgeRealizerProvider = getCurrentEdgeRealizerProvider();
    GraphLayoutOrientation orientation = getCurrentLayoutOrientation();
    return new GraphSettings() {
      @Override
      public Layouter getCurrentLayouter() {
        return layouter;
      }

      @Override
      public EdgeRealizerProvider getCurrentEdgeRealizerProvider() {
        return edgeRealizerProvider;
      }

      @Override
      public GraphLayoutOrientation getCurrentLayoutOrientation() {
        return orientation;
      }
    };
  }

  /**
   * Takes over the values of the given settings; settings that only derive their values from elsewhere keep them.
   */
  default void setFrom(GraphSettings settings) {
  }
}
