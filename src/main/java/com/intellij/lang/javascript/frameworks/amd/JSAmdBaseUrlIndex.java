package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * Stub index of the {@code baseUrl} properties of AMD loader configs ({@code require.config({baseUrl: "js"})}), by the
 * base URL, so that module paths can resolve against it.
 */
public final class JSAmdBaseUrlIndex extends StringStubIndexExtension<JSProperty> {
  public static final StubIndexKey<String, JSProperty> KEY = StubIndexKey.createIndexKey("js.amd.baseUrl");

  @Override
  public @NotNull StubIndexKey<String, JSProperty> getKey() {
    return KEY;
  }
}
