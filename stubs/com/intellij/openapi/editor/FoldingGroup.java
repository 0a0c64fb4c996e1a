// Stand-in for the host platform's FoldingGroup: fold regions that expand and collapse together.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class FoldingGroup {
  private final String myDebugName;

  private FoldingGroup(@NotNull String debugName) {
    myDebugName = debugName;
  }


  @Override
  public String toString() {
    return myDebugName;
  }
}
