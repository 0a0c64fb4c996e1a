/*
 * Supplies only the key of a string stub index; entries come from stub code that writes under KEY
 * to an index sink, and lookups read with the same key.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * Default exports of React components, by the component's name.
 */
public final class JSExportDefaultReactComponentIndex extends StringStubIndexExtension<JSExportAssignment> {
  /**
   * The string names the index to the platform, so writers and readers must share this constant.
   */
  public static final StubIndexKey<String, JSExportAssignment> KEY = StubIndexKey.createIndexKey("js.export.default.react.component.index");

  @Override
  public @NotNull StubIndexKey<String, JSExportAssignment> getKey() {
    return KEY;
  }
}
