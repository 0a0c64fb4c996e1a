// Stand-in for the host platform's EditorFactoryImpl: the editor factory the application uses (see EditorFactory).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import host.PlainDocument;
import org.jetbrains.annotations.NotNull;

public class EditorFactoryImpl extends EditorFactory {
  /** An empty document; every document here may be changed without a write action. */
  public @NotNull Document createDocument(boolean allowUpdatesWithoutWriteAction) {
    return new PlainDocument("");
  }
}
