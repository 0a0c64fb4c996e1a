// Stand-in for the host platform's ScrollingModel: the part of an editor that is scrolled into view.
package com.intellij.openapi.editor;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public interface ScrollingModel {
  @NotNull Rectangle getVisibleArea();
}
