// Stand-in for the host graph library's EdgeRealizer: how an edge is drawn: line, arrows, bends and labels.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.geom.YPoint;

public interface EdgeRealizer {
  LineType getLineType();

  Arrow getSourceArrow();

  Arrow getTargetArrow();

  int pointCount();

  YPoint getPoint(int index);

  int labelCount();

  EdgeLabel getLabel(int index);

  NodeRealizer getSourceRealizer();

  NodeRealizer getTargetRealizer();

  YPoint getSourceIntersection();

  YPoint getTargetIntersection();

  /** A new realizer of the same edge with this one's bends as they are now; later changes of either leave the other as it is. */
  EdgeRealizer createCopy();
}
