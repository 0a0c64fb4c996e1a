// Stand-in for the host graph library's ChannelEdgeRouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.router;

import com.intellij.openapi.graph.layout.Layouter;

public class ChannelEdgeRouter implements Layouter {
}
