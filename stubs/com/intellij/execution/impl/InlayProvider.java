// Stand-in for the host platform's InlayProvider: a console filter result item that shows an inlay in the console.
package com.intellij.execution.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import org.jetbrains.annotations.NotNull;

public interface InlayProvider {
  @NotNull EditorCustomElementRenderer createInlayRenderer(Editor editor);
}
