// Stand-in for the host platform's DocumentReferenceManager: hands out the undo references of documents.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class DocumentReferenceManager {
  private static final DocumentReferenceManager ourInstance = new DocumentReferenceManager();
  private final Map<Document, DocumentReference> myReferences = Collections.synchronizedMap(new WeakHashMap<>());

  public static @NotNull DocumentReferenceManager getInstance() {
    return ourInstance;
  }

  /** The same reference for the same document. */
  public @NotNull DocumentReference create(@NotNull Document document) {
    return myReferences.computeIfAbsent(document, d -> new DocumentReference() {
    });
  }
}
