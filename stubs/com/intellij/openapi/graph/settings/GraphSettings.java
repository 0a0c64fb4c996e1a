// Stand-in for the host graph library's GraphSettings: the current layouter, edge style and orientation of a graph view.
package com.intellij.openapi.graph.settings;

import com.intellij.openapi.graph.EdgeRealizerProvider;
import com.intellij.openapi.graph.GraphLayoutOrientation;
import com.intellij.openapi.graph.layout.Layouter;

public interface GraphSettings {
  Layouter getCurrentLayouter();

  EdgeRealizerProvider getCurrentEdgeRealizerProvider();

  GraphLayoutOrientation getCurrentLayoutOrientation();
}
