package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import org.jetbrains.annotations.Nullable;

/**
 * An import or export declaration, with the keywords before its names.
 */
public interface ES6ImportExportDeclaration extends com.intellij.lang.javascript.psi.JSSourceElement {
  /** The from clause ({@code from "m"}); null where the declaration names no module. */
  @Nullable ES6FromClause getFromClause();

  /**
   * The keywords a declaration starts with: import, import type, import typeof, export; a
   * declaration written with plain import that may also be read as import type is
   * IMPORT_TYPE_OR_SIMPLE.
   */
  enum ImportExportPrefixKind {
    IMPORT,
    IMPORT_TYPE,
    IMPORT_TYPEOF,
    IMPORT_TYPE_OR_SIMPLE,
    EXPORT
  }
}
