// Stand-in for the host graph library's ComponentLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout;

public class ComponentLayouter implements Layouter {
}
