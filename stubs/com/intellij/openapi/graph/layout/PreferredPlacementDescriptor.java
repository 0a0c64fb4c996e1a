// Stand-in for the host graph library's PreferredPlacementDescriptor: where a label prefers to sit on its edge.
package com.intellij.openapi.graph.layout;

public interface PreferredPlacementDescriptor {
}
