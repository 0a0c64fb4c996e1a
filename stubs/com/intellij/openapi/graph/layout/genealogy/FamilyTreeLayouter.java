// Stand-in for the host graph library's FamilyTreeLayouter: one kind of layout; no layout is computed here.
package com.intellij.openapi.graph.layout.genealogy;

import com.intellij.openapi.graph.layout.Layouter;

public class FamilyTreeLayouter implements Layouter {
}
