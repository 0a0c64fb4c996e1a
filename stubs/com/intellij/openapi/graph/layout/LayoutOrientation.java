// Stand-in for the host graph library's LayoutOrientation: the directions a layout can run in.
package com.intellij.openapi.graph.layout;

public interface LayoutOrientation {
  byte TOP_TO_BOTTOM = 0;
  byte RIGHT_TO_LEFT = 1;
  byte BOTTOM_TO_TOP = 2;
  byte LEFT_TO_RIGHT = 3;
}
