/*
 * Describes one imported or exported binding: its exported name, local imported name, import type
 * and keyword prefix kind. Default methods derive the usable name and the keyword text from these.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.util.ObjectUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSImportedElementDescriptor {

  @Nullable
  String getExportedName();

  @Nullable
  String getImportedName();

  @NotNull
  default String getEffectiveName() {
    // Prefers the local imported name and falls back to the exported name, so imported "b" with
    // exported "a" gives "b". If both are null, requireNonNull throws, so implementations must
    // supply at least one.
    return Objects.requireNonNull(ObjectUtils.coalesce(getImportedName(), getExportedName()));
  }

  @NotNull
  JSImportExportType getImportType();

  @NotNull
  ES6ImportExportDeclaration.ImportExportPrefixKind getImportExportPrefixKind();

  @NotNull
  default String getPrefix() {
    final ES6ImportExportDeclaration.ImportExportPrefixKind kind = getImportExportPrefixKind();
    return switch (kind) {
      case IMPORT, IMPORT_TYPE_OR_SIMPLE -> "import";
      case IMPORT_TYPE -> "import type";
      case IMPORT_TYPEOF -> "import typeof";
      case EXPORT -> "export";
      // Any other prefix kind gives an empty string instead of a keyword.
      default -> "";
    };
  }
}
