// Stand-in for the host graph library's GreedyMISLabeling: places edge labels; no placement is computed here.
package com.intellij.openapi.graph.layout.labeling;

import com.intellij.openapi.graph.layout.Layouter;

public class GreedyMISLabeling implements Layouter {
}
