package com.intellij.diagram.v2.layout

/**
 * The direction that layouters supporting an orientation lay the chart out in.
 */
enum class GraphChartLayoutOrientation {
  TOP_TO_BOTTOM,
  BOTTOM_TO_TOP,
  LEFT_TO_RIGHT,
  RIGHT_TO_LEFT,
}
