// Stand-in for the host platform's ComponentWithEmptyText: a component that shows a text while it is empty.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

public interface ComponentWithEmptyText {
  @NotNull StatusText getEmptyText();
}
