package com.intellij.lang.javascript.index;

import com.intellij.openapi.util.Key;

/**
 * The JavaScript index; files marked with {@link #SKIP_STUB_CREATION} (sources held in memory for the debugger) get no stubs.
 */
public final class JavaScriptIndex {
  public static final Key<Boolean> SKIP_STUB_CREATION = Key.create("JavaScriptIndex.skipStubCreation");

  private JavaScriptIndex() {
  }
}
