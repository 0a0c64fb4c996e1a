// Stand-in for the host graph library's EdgeLayout: the path of an edge.
package com.intellij.openapi.graph.layout;

import com.intellij.openapi.graph.geom.YPoint;

public interface EdgeLayout {
  YPoint getSourcePoint();

  YPoint getTargetPoint();

  void setSourcePoint(YPoint point);

  void setTargetPoint(YPoint point);

  int pointCount();

  YPoint getPoint(int index);

  void addPoint(double x, double y);

  void clearPoints();
}
