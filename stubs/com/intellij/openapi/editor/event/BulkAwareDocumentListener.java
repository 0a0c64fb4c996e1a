// Stand-in for the host platform's BulkAwareDocumentListener: a document listener told of changes one by one (no bulk mode here).
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

public interface BulkAwareDocumentListener extends DocumentListener {
  @Override
  default void beforeDocumentChange(@NotNull DocumentEvent event) {
    beforeDocumentChangeNonBulk(event);
  }

  default void beforeDocumentChangeNonBulk(@NotNull DocumentEvent event) {
  }

  interface Simple extends BulkAwareDocumentListener {
  }
}
