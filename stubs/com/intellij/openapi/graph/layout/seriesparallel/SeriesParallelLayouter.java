// Stand-in for the host graph library's SeriesParallelLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.seriesparallel;

import com.intellij.openapi.graph.layout.Layouter;

public class SeriesParallelLayouter implements Layouter {
}
