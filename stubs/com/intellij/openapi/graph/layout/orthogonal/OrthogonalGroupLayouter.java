// Stand-in for the host graph library's OrthogonalGroupLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.orthogonal;

import com.intellij.openapi.graph.layout.Layouter;

public class OrthogonalGroupLayouter implements Layouter {
}
