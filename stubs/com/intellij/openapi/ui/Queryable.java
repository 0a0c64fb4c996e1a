// Stand-in for the host platform's Queryable: what a node prints of itself in tests.
package com.intellij.openapi.ui;

public interface Queryable {
  class PrintInfo {
  }
}
