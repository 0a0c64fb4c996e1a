// Stand-in for the host platform's EditorGutter: the gutter area at the left of an editor.
package com.intellij.openapi.editor;

public interface EditorGutter {
  /** Closes the annotations shown in the gutter; a plain gutter shows none. */
  default void closeAllAnnotations() {
  }
}
