// Stand-in for the host graph library's EditMode: the mode that edits the graph.
package com.intellij.openapi.graph.view;

public interface EditMode extends ViewMode {
  ViewMode getHotSpotMode();
}
