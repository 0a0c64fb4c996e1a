/*
 * Defines how an import is inserted or merged into a file and how its statement text is rendered.
 * The two default overloads route candidate-descriptor and import-candidate inputs into the single
 * abstract descriptor-based method.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.modules.JSImportCandidateDescriptor;
import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

public interface JSAddImportExecutor {

  /**
   * Returns 0 unless an implementation overrides it.
   */
  default int priority() { return 0; }

  default void createImportOrUpdateExisting(@NotNull JSImportCandidateDescriptor importCandidate) {
    // This is a cast, not a conversion: the argument must also implement JSImportDescriptor, or a
    // ClassCastException is thrown.
    createImportOrUpdateExisting((JSImportDescriptor) importCandidate);
  }

  default void createImportOrUpdateExisting(@NotNull JSImportCandidate importCandidate) {
    final JSImportDescriptor descriptor = importCandidate.getDescriptor();
    // A candidate that yields no descriptor is skipped without any change.
    if (descriptor == null) return;
    createImportOrUpdateExisting(descriptor);
  }

  void createImportOrUpdateExisting(@NotNull JSImportDescriptor importCandidate);

  @NlsSafe
  @NotNull
  String getImportStatementText(@NotNull JSImportDescriptor importCandidate);

}
