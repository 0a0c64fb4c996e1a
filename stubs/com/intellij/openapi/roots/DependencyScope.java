// Stand-in for the host platform's DependencyScope: when a module dependency applies.
package com.intellij.openapi.roots;

public enum DependencyScope {
  COMPILE, TEST, RUNTIME, PROVIDED;

}
