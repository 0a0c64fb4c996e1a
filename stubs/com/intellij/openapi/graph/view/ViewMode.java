// Stand-in for the host graph library's ViewMode: a mode of mouse interaction with the view.
package com.intellij.openapi.graph.view;

public interface ViewMode {
  boolean isActive();
}
