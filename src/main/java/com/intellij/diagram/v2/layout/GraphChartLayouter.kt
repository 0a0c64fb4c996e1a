package com.intellij.diagram.v2.layout

/**
 * A way to lay out a chart; [GraphChartLayoutService] gives them.
 */
interface GraphChartLayouter
