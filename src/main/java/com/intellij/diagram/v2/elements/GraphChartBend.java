package com.intellij.diagram.v2.elements;

/**
 * A bend point of an edge's line.
 */
public interface GraphChartBend<E> {
}
