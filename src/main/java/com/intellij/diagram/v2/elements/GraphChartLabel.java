package com.intellij.diagram.v2.elements;

/**
 * A label drawn on the chart, at a node or an edge.
 */
public interface GraphChartLabel {
}
