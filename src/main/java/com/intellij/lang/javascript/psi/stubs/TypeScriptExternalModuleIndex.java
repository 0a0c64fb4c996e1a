package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import org.jetbrains.annotations.NotNull;

/**
 * The TypeScript external module declarations (declare module "m"), by their kind: "reg" for a
 * regular module name, "pat" for a wildcard pattern ("*.css"), "aug" for a module augmentation.
 */
public final class TypeScriptExternalModuleIndex extends StringStubIndexExtension<TypeScriptModule> {
  public static final StubIndexKey<String, TypeScriptModule> KEY = StubIndexKey.createIndexKey("ts.external.module.index");

  @Override
  public @NotNull StubIndexKey<String, TypeScriptModule> getKey() {
    return KEY;
  }
}
