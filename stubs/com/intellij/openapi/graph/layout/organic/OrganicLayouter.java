// Stand-in for the host graph library's OrganicLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.organic;

import com.intellij.openapi.graph.layout.Layouter;

public class OrganicLayouter implements Layouter {
}
