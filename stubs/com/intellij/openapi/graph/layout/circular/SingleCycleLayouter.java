// Stand-in for the host graph library's SingleCycleLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.circular;

import com.intellij.openapi.graph.layout.Layouter;

public class SingleCycleLayouter implements Layouter {
}
