// Stand-in for the host graph library's HVTreeLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.tree;

import com.intellij.openapi.graph.layout.Layouter;

public class HVTreeLayouter implements Layouter {
}
