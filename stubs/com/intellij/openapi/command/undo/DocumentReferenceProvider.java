// Stand-in for the host platform's DocumentReferenceProvider: gives the documents an editor changes, for undo.
package com.intellij.openapi.command.undo;

import java.util.Collection;

public interface DocumentReferenceProvider {
  Collection<DocumentReference> getDocumentReferences();
}
