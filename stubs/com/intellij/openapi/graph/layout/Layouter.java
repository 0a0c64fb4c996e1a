// Stand-in for the host graph library's Layouter: lays out a graph.
package com.intellij.openapi.graph.layout;

public interface Layouter {
}
