// Stand-in for the host platform's DocumentImpl: a document over a text, not tied to a file (the plain document here).
package com.intellij.openapi.editor.impl;

import host.PlainDocument;
import org.jetbrains.annotations.NotNull;

public class DocumentImpl extends PlainDocument {
  public DocumentImpl(@NotNull CharSequence text) {
    super(text);
  }

  /** The text may hold "\r" when asked; the plain document keeps it as given either way. */
  public DocumentImpl(@NotNull CharSequence text, boolean acceptSlashR) {
    super(text);
  }
}
