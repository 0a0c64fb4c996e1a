package com.intellij.diagram.v2.layout

/**
 * Positions of a chart's nodes and edges, given in one piece.
 */
interface GraphChartGraphLayout<N, E>
