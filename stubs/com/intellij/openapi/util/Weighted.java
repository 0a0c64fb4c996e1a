// Stand-in for the host platform's Weighted: something ordered by its weight among its kind.
package com.intellij.openapi.util;

public interface Weighted {
  double getWeight();
}
