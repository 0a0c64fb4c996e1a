// Stand-in for the host graph library's GraphLayoutOrientation: the direction of a layout.
package com.intellij.openapi.graph;

public enum GraphLayoutOrientation {
  TOP_TO_BOTTOM, LEFT_TO_RIGHT, RIGHT_TO_LEFT, BOTTOM_TO_TOP
}
