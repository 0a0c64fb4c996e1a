// Stand-in for the host graph library's EdgeLabel: a label drawn beside an edge.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.layout.PreferredPlacementDescriptor;

import java.awt.geom.Rectangle2D;

public interface EdgeLabel {
  PreferredPlacementDescriptor getPreferredPlacementDescriptor();

  Rectangle2D getBox();
}
