package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * Default export assignments of modules, all under the empty key: the files holding them are the modules with a default export.
 */
public final class ES6DefaultAssignmentModuleIndex extends StringStubIndexExtension<JSExportAssignment> {
  public static final StubIndexKey<String, JSExportAssignment> KEY = StubIndexKey.createIndexKey("es6.default.assignment.module.index");

  @Override
  public @NotNull StubIndexKey<String, JSExportAssignment> getKey() {
    return KEY;
  }
}
