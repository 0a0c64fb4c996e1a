// Stand-in for the host platform's OrderRootType: a kind of root of a library (classes, sources).
package com.intellij.openapi.roots;

public final class OrderRootType {
  public static final OrderRootType CLASSES = new OrderRootType();
  public static final OrderRootType SOURCES = new OrderRootType();

  private OrderRootType() {
  }
}
