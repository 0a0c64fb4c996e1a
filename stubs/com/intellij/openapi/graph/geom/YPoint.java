// Stand-in for the host graph library's YPoint: a point of the plane.
package com.intellij.openapi.graph.geom;

public interface YPoint {
  double getX();

  double getY();
}
