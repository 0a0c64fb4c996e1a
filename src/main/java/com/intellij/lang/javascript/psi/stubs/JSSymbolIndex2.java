package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript declarations and implicit elements of each file, by their short name.
 */
public final class JSSymbolIndex2 extends StringStubIndexExtension<JSElement> {
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.symbol.index2");

  @Override
  public @NotNull StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }
}
