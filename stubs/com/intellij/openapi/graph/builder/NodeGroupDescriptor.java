// Stand-in for the host graph library's NodeGroupDescriptor: a group of nodes.
package com.intellij.openapi.graph.builder;

public interface NodeGroupDescriptor {
  Object getIdentifyingElement();
}
