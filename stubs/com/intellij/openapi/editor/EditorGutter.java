// Stand-in for the host platform's EditorGutter: the gutter area at the left of an editor.
package com.intellij.openapi.editor;

public interface EditorGutter {
}
