// Stand-in for the host graph library's OrthogonalEdgeRouter: routes edges orthogonally; no routing is computed here.
package com.intellij.openapi.graph.layout.router;

import com.intellij.openapi.graph.layout.Layouter;

public class OrthogonalEdgeRouter implements Layouter {
}
