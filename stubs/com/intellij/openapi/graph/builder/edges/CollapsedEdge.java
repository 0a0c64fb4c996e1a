// Stand-in for the host graph library's CollapsedEdge: the edges between closed groups, shown as one.
package com.intellij.openapi.graph.builder.edges;

public interface CollapsedEdge {
}
