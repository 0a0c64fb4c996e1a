package com.intellij.diagram.v2.listeners;

import com.intellij.diagram.v2.handles.GraphChartHandle;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a chart is disposed, that is when its editor or popup is closed.
 */
@FunctionalInterface
public interface GraphChartDisposeListener<N, E> extends EventListener {
  void chartDisposed(@NotNull GraphChartHandle<N, E> chart);
}
