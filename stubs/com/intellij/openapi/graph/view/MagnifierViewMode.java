// Stand-in for the host graph library's MagnifierViewMode: the mode that magnifies part of the view.
package com.intellij.openapi.graph.view;

public interface MagnifierViewMode extends ViewMode {
}
