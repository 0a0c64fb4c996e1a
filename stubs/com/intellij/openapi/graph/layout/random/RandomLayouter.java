// Stand-in for the host graph library's RandomLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.random;

import com.intellij.openapi.graph.layout.Layouter;

public class RandomLayouter implements Layouter {
}
