package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * The parts of ES6 import declarations (default bindings, specifiers), by the local name they import.
 */
public final class ES6ImportDeclarationPartIndex extends StringStubIndexExtension<ES6ImportExportDeclarationPart> {
  public static final StubIndexKey<String, ES6ImportExportDeclarationPart> KEY = StubIndexKey.createIndexKey("es6.import.declaration.part.index");

  @Override
  public @NotNull StubIndexKey<String, ES6ImportExportDeclarationPart> getKey() {
    return KEY;
  }
}
