package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * Elements exported from ES6 modules (exported declarations, default exports, export specifiers), by the name they are exported under.
 */
public final class ES6ExportedNamesIndex extends StringStubIndexExtension<JSElement> {
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("es6.exported.index");

  @Override
  public @NotNull StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }
}
