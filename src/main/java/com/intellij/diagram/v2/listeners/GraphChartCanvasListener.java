package com.intellij.diagram.v2.listeners;

import java.util.EventListener;

/**
 * Listens to the chart's canvas; the events come with the handle that fires them.
 */
public interface GraphChartCanvasListener<N, E> extends EventListener {
}
