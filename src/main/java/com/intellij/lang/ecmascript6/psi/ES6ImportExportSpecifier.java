package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a import export specifier node.
 */
public interface ES6ImportExportSpecifier extends ES6ImportExportDeclarationPart {
  /** The alias the specifier gives the name ({@code b} in {@code import {a as b}}), or null where there is none. */
  @Nullable ES6ImportExportSpecifierAlias getAlias();

  /** The name imported or exported as written before any alias ({@code a} in {@code import {a as b}}). */
  @Nullable String getDeclaredName();
}
