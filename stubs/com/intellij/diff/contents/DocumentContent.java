// Stand-in for the host platform's DocumentContent: a diff side backed by a document.
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public interface DocumentContent extends DiffContent {
  @NotNull Document getDocument();

  @Override
  default String getText() {
    return getDocument().getText();
  }
}
