package com.intellij.diagram.v2.listeners;

import java.util.EventListener;

/**
 * Listens to the chart's selection; the events come with the handle that fires them.
 */
public interface GraphChartSelectionListener<N, E> extends EventListener {
}
