// Stand-in for the host platform's FoldingListener: told about changes of an editor's fold regions.
package com.intellij.openapi.editor.ex;

public interface FoldingListener {
  default void onFoldProcessingEnd() {
  }
}
