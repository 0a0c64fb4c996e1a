package com.intellij.lang.javascript.modules.imports;

/**
 * How an element is imported: by name between braces (a specifier), as the module's default, or
 * as several descriptors together (a composite).
 */
public interface JSImportExportType {
  boolean isSpecifier();

  boolean isComposite();

  /** Whether the whole module is imported under one name ({@code import * as ns from "m"}); the ES6 kinds are not. */
  default boolean isNamespace() {
    return false;
  }
}
