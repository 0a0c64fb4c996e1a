// Stand-in for the host graph library's HierarchicGroupLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.hierarchic;

import com.intellij.openapi.graph.layout.Layouter;

public class HierarchicGroupLayouter implements Layouter {
}
