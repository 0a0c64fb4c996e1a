// Stand-in for the host graph library's NodeMap: data kept per node.
package com.intellij.openapi.graph.base;

public interface NodeMap extends DataProvider {
  void set(Object node, Object value);
}
