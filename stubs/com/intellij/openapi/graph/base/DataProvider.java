// Stand-in for the host graph library's DataProvider: data kept per graph element.
package com.intellij.openapi.graph.base;

public interface DataProvider {
  Object get(Object dataHolder);

  int getInt(Object dataHolder);

  double getDouble(Object dataHolder);

  boolean getBool(Object dataHolder);
}
