// Stand-in for the host graph library's IncrementalHierarchicLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.hierarchic;

import com.intellij.openapi.graph.layout.Layouter;

public class IncrementalHierarchicLayouter implements Layouter {
}
